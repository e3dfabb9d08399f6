/*
 * Fixed constants for the release build. MyApplication reads DEBUG, which is false, to set SDK
 * debug and logging flags.
 */
package com.calneria.nordarix;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calneria.nordarix";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yingyongbao";
    public static final int VERSION_CODE = 551;
    public static final String VERSION_NAME = "5.5.1";
}
