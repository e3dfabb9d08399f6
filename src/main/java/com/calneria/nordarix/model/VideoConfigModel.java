/*
 * Holds content lists for a video configuration: banners, function modules, the newest video books
 * and book subjects. Each list is stored and returned as given, with no copying and no null
 * checks, so a list that was never set reads back as null.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class VideoConfigModel {
    private List<BannerModel> banners;
    private List<FunctionModuleModel> modules;
    private List<VideoBookModel> newest;
    private List<VideoBookSubjectModel> subject;

    // Getter Methods

    public List<BannerModel> getBanners() {
        return banners;
    }

    public List<FunctionModuleModel> getModules() {
        return modules;
    }

    public List<VideoBookModel> getNewest() {
        return newest;
    }

    public List<VideoBookSubjectModel> getSubject() {
        return subject;
    }

    // Setter Methods

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
    }

    public void setModules(List<FunctionModuleModel> modules) {
        this.modules = modules;
    }

    public void setNewest(List<VideoBookModel> newest) {
        this.newest = newest;
    }

    public void setSubject(List<VideoBookSubjectModel> subject) {
        this.subject = subject;
    }
}
