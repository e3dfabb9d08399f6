/*
 * Groups the system configuration into one object: an ipCity string plus nested share, user and
 * video-API settings. Each nested part is its own model, reached through its getter, and is null
 * if it was never set.
 */
package com.calneria.nordarix.model;

public class SystemConfigModel {
    private String ipCity;
    private ShareConfig share;
    private UserConfigModel userConfig;
    private VideoApiConfigModel videoConfig;

    public String getIpCity() {
        return ipCity;
    }

    public ShareConfig getShare() {
        return share;
    }

    public UserConfigModel getUserConfig() {
        return userConfig;
    }

    public VideoApiConfigModel getVideoConfig() {
        return videoConfig;
    }

    public void setIpCity(String ipCity) {
        this.ipCity = ipCity;
    }

    public void setShare(ShareConfig share) {
        this.share = share;
    }

    public void setUserConfig(UserConfigModel userConfig) {
        this.userConfig = userConfig;
    }

    public void setVideoConfig(VideoApiConfigModel videoConfig) {
        this.videoConfig = videoConfig;
    }
}
