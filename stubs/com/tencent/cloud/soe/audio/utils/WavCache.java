// Stand-in for com.tencent.cloud.soe.audio.utils.WavCache of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers in the app (recording listeners).
package com.tencent.cloud.soe.audio.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/** Saves recorded samples to a .pcm file and turns it into a .wav next to it. */
public class WavCache {
    private static final String TAG = "WavCache";

    /** Creates (or truncates) dir/fileName and opens it for writing; null when it cannot be opened. */
    public static DataOutputStream creatPmcFileByPath(String dir, String fileName) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(folder, fileName))));
        } catch (IOException e) {
            Log.e(TAG, "open pcm file failed: " + e.getMessage());
            return null;
        }
    }

    /** Appends length samples as 16-bit little-endian PCM. */
    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null || data == null) {
            return;
        }
        int n = Math.min(length, data.length);
        byte[] bytes = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            bytes[i * 2] = (byte) (data[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xff);
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "write pcm failed: " + e.getMessage());
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close pcm failed: " + e.getMessage());
        }
    }

    /**
     * Turns dir/name.pcm into dir/name.wav. The pcm is copied to dir/temp_name.pcm first; the merge
     * consumes (deletes) that copy, then the original pcm is deleted.
     */
    public static void makePCMFileToWAVFile(String dir, String pcmFileName) {
        File pcm = new File(dir, pcmFileName);
        File temp = new File(dir, "temp_" + pcmFileName);
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy pcm failed: " + e.getMessage());
            return;
        }
        int dot = pcmFileName.lastIndexOf('.');
        String base = dot > 0 ? pcmFileName.substring(0, dot) : pcmFileName;
        PcmToWav.mergePCMFilesToWAVFile(Collections.singletonList(temp.getAbsolutePath()),
                new File(dir, base + ".wav").getAbsolutePath());
        if (!pcm.delete()) {
            Log.e(TAG, "delete pcm failed: " + pcm);
        }
    }
}
