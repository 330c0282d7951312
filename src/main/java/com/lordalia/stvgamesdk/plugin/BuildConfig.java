package com.lordalia.stvgamesdk.plugin;

public final class BuildConfig {
    /** 调试构建开关；发布构建为 false */
    public static final boolean TVDEBUG = false;
}
