/*
 * Holds the three lists an audio screen is built from: banners, hot albums and function modules.
 * Each is read and written only through its plain getter and setter, with no copying or checks, so
 * a list that was never set stays null rather than empty.
 */
package com.calneria.nordarix.model;

import java.util.List;

public class AudioConfigModel {
    private List<BannerModel> banners;
    private List<XMLYAlbumListHot> hotAlbums;
    private List<FunctionModuleModel> modules;

    public List<BannerModel> getBanners() {
        return banners;
    }

    public List<XMLYAlbumListHot> getHotAlbums() {
        return hotAlbums;
    }

    public List<FunctionModuleModel> getModules() {
        return modules;
    }

    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
    }

    public void setHotAlbums(List<XMLYAlbumListHot> hotAlbums) {
        this.hotAlbums = hotAlbums;
    }

    public void setModules(List<FunctionModuleModel> modules) {
        this.modules = modules;
    }
}
