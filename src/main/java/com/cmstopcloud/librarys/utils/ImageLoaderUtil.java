/*
 * Saves a bitmap as a lossless PNG in the app's private files directory and replaces any file that
 * has the same name.
 */
package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoaderUtil {
    /**
     * Writes the bitmap as a PNG named fileName in the app's files folder.
     */
    public static void saveBitmapToFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so the file handle is released even when compression throws.
            out.close();
        }
    }
}
