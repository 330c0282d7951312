/*
 * Version name of the plugin SDK, as a compile-time constant.
 */
package com.lordalia.stvgamesdk.plugin.constant;

public class PluginConstants {
    public static final String SDK_VERSION_NAME = "1.0.0";
}
