package com.alvimex.book.utils.common;

public class SystemInfo {
    /** The "system" request header: version, OS release, platform, channel and model. */
    public static final String OS_NAME = Constants.SYSTEM;
}
