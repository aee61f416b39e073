/*
 * Builds file locations in the app's external files area: a timestamp-named JPEG under Pictures
 * for camera shots, and a named file in an album folder for compressed copies. Both methods create
 * the folder first.
 */
package com.quamevik.merchants.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class PictureUtil {

    /**
     * 拍照保存的新文件
     */
    public static File getImageDirectoryPath(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 压缩后图片的保存路径
     */
    public static String getAlbumPath(String name, Activity activity) {
        File dir = new File(activity.getExternalFilesDir(null), "album");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
