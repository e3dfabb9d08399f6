// Stand-in for com.tendcloud.tenddata.TalkingDataSDKConfig of the TalkingData analytics SDK (not
// served by any registry): which device data collection is allowed.
package com.tendcloud.tenddata;

/**
 * Stores the switches only; in TalkingData's SDK they limit which device data gets collected.
 */
public class TalkingDataSDKConfig {
    boolean imeiAndMeidEnabled = true;
    boolean macEnabled = true;
    boolean appListEnabled = true;
    boolean locationEnabled = true;
    boolean wifiEnabled = true;

    public TalkingDataSDKConfig setIMEIAndMEIDEnabled(boolean enabled) {
        imeiAndMeidEnabled = enabled;
        return this;
    }

    public TalkingDataSDKConfig setMACEnabled(boolean enabled) {
        macEnabled = enabled;
        return this;
    }

    public TalkingDataSDKConfig setAppListEnabled(boolean enabled) {
        appListEnabled = enabled;
        return this;
    }

    public TalkingDataSDKConfig setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        return this;
    }

    public TalkingDataSDKConfig setWifiEnabled(boolean enabled) {
        wifiEnabled = enabled;
        return this;
    }
}
