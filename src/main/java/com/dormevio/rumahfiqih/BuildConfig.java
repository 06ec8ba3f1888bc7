package com.dormevio.rumahfiqih;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
    public final static String APPLICATION_ID = "com.dormevio.rumahfiqih";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "publik";
    public final static int VERSION_CODE = 9;
    public final static String VERSION_NAME = "1.5.0";
}
