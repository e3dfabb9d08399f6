/*
 * Manages two picture folders under the app's external Pictures directory, creates them on
 * construction, and hands out File paths in them.
 */
package com.calneria.nordarix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PictureFileManager {

    /**
     * Both stay null when external storage is not mounted; new File(null, name) then resolves to
     * the bare name.
     */
    private File cropDir, iconDir;

    public PictureFileManager(Context context) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cropDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + "kbddt" + "/crop");
            if (!cropDir.exists()) {
                cropDir.mkdirs();
            }
            iconDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + "kbddt" +  "/icon");
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }
        }

    }

    /**
     * Deletes any existing file and returns the path without creating a new file.
     */
    public File createCropFile(String fileName) {
        File file =  new File(cropDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    public File createIconFile(String fileName) {
        File file =  new File(iconDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Returns null rather than a File when nothing exists at that name.
     */
    public File findCropFile(String fileName) {
        File file =  new File(cropDir, fileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public File findIconFile(String fileName) {
        File file =  new File(iconDir, fileName);
        if (file.exists()) {
            return file;
        }
        return null;
    }



}
