/*
 * Shrinks an image for upload by writing a smaller JPEG into the app's cache directory.
 */
package com.lanrefen.gusilu.util;

import android.graphics.Bitmap;

import com.lanrefen.gusilu.base.Myapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes a downsampled JPEG copy of the image into the cache directory and returns its path;
     * the original path if the copy cannot be made.
     */
    public static String compressImageUpload(String path) {
        // The millisecond time in the name keeps copies apart; nothing here deletes them.
        File out = new File(Myapp.getInstance().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            Bitmap bitmap = Bimp.revitionImageSize(path);
            FileOutputStream stream = new FileOutputStream(out);
            // Quality 80 on the already downsampled bitmap, so both size and quality are reduced.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Falling back to the original path lets the upload go on at full size.
            return path;
        }
        return out.getAbsolutePath();
    }
}
