/*
 * Deletes files and directory trees, emptying each directory before removing it, and reports
 * success as a boolean.
 */
package com.quamevik.merchants.util;

import java.io.File;
import java.util.List;

public class FileUtils {

    /**
     * 删除多个文件，全部删除成功返回true
     */
    public static boolean deleteFile(List<String> paths) {
        boolean result = true;
        for (String path : paths) {
            // &= never short-circuits, so every path is tried even after a failure; an empty list
            // returns true.
            result &= deleteFile(path);
        }
        return result;
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
