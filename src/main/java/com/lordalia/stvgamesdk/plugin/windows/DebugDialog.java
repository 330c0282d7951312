/*
 * Tells callers this is not the box build, because isBox always answers false.
 */
package com.lordalia.stvgamesdk.plugin.windows;

public class DebugDialog {

    /** 盒子版本构建才为 true，本插件不是 */
    public static boolean isBox() {
        return false;
    }
}
