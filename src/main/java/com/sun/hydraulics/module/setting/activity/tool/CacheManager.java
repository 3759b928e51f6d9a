package com.sun.hydraulics.module.setting.activity.tool;

import java.io.File;

public class CacheManager {

    /**
     * Deletes everything inside the folder at path, and the folder itself when deleteThisPath.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFolderFile(child.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
