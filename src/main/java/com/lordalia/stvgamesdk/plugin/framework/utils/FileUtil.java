/*
 * Recursively empties a directory. Files are deleted directly. Subdirectories are emptied and
 * removed by recursing with deleteDir true. The starting directory itself is removed only on
 * request.
 */
package com.lordalia.stvgamesdk.plugin.framework.utils;

import java.io.File;

public class FileUtil {

    /**
     * 删除目录下所有内容；deleteDir 为 true 时连目录本身一起删除。
     */
    public static void clearDir(String dir, boolean deleteDir) {
        if (dir == null) {
            return;
        }
        File file = new File(dir);
        // listFiles returns null when the path is not a readable directory, so only the optional
        // final delete runs then.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDir(child.getPath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteDir) {
            file.delete();
        }
    }
}
