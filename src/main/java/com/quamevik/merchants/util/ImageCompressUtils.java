/*
 * Shrinks an image file and saves it as a JPEG. load and setSaveFilePath must both be called
 * before execute. execute decodes, writes and reports to the listener synchronously on the calling
 * thread. Any exception, including a source that cannot be decoded, goes to onError instead of out
 * of execute.
 */
package com.quamevik.merchants.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片压缩：按比例缩小后以JPEG保存
 */
public class ImageCompressUtils {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private String path;
    private String saveFilePath;

    public interface OnCompressListener {
        void onSuccess(File file);

        void onError(Throwable e);
    }

    public static ImageCompressUtils from(Context context) {
        return new ImageCompressUtils();
    }

    public ImageCompressUtils load(String path) {
        this.path = path;
        return this;
    }

    public ImageCompressUtils setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
        return this;
    }

    public void execute(OnCompressListener listener) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_SIZE. For example, 4000x3000
            // gives 4000 and then 2000, both too large, and 4000/4=1000 fits, so inSampleSize ends
            // at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IllegalArgumentException("不能解码图片: " + path);
            }
            File file = new File(saveFilePath);
            // If a plain file sits where the folder should be, mkdirs fails quietly, opening the
            // stream then throws, and the listener gets onError.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
            }
            listener.onSuccess(file);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
