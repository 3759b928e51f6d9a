package com.sun.hydraulics.tool;

import android.graphics.Bitmap;

import com.quavatra.base.util.CommonData;

import java.io.File;
import java.io.FileOutputStream;

public class WriteDiaryPicHelper {
    public static String PIC_PATH = CommonData.ALBUM_PATH + "pic/";

    /**
     * Saves the bitmap as a PNG under PIC_PATH and returns its path.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        return write(bitmap, Bitmap.CompressFormat.PNG, 100, name);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality under PIC_PATH and returns its path.
     */
    public static String compressBitmap(Bitmap bitmap, int quality) {
        return write(bitmap, Bitmap.CompressFormat.JPEG, quality, System.currentTimeMillis() + ".jpg");
    }

    private static String write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String name) {
        new File(PIC_PATH).mkdirs();
        File file = new File(PIC_PATH + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
