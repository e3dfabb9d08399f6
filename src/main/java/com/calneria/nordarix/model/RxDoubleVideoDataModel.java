/*
 * Pairs a video config result with a result holding a list of second-level categories, so both can
 * travel as one object. Each Result is kept separately and stays null until its setter runs.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class RxDoubleVideoDataModel {
    private Result<VideoConfigModel> videoConfig;
    private Result<List<Video2ndCategoryModel>> categorys;

    public Result<List<Video2ndCategoryModel>> getCategorys() {
        return categorys;
    }

    public Result<VideoConfigModel> getVideoConfig() {
        return videoConfig;
    }

    public void setCategorys(Result<List<Video2ndCategoryModel>> categorys) {
        this.categorys = categorys;
    }

    public void setVideoConfig(Result<VideoConfigModel> videoConfig) {
        this.videoConfig = videoConfig;
    }
}
