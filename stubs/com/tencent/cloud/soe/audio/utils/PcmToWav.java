// Stand-in for com.tencent.cloud.soe.audio.utils.PcmToWav of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers (WavCache, app AudioUtil/WavFileUtils).
package com.tencent.cloud.soe.audio.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Joins 16 kHz mono 16-bit PCM files into one WAV file (44-byte RIFF header). */
public class PcmToWav {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    /**
     * Writes the header and then each pcm file in order to wavPath; the pcm files are deleted
     * afterwards. Returns false when nothing could be written.
     */
    public static boolean mergePCMFilesToWAVFile(List<String> pcmPaths, String wavPath) {
        if (pcmPaths == null || pcmPaths.isEmpty()) {
            return false;
        }
        long dataLength = 0;
        for (String path : pcmPaths) {
            dataLength += new File(path).length();
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(wavPath)))) {
            writeHeader(out, dataLength);
            byte[] buffer = new byte[4096];
            for (String path : pcmPaths) {
                try (InputStream in = new FileInputStream(path)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("PcmToWav", "merge failed: " + e.getMessage());
            return false;
        }
        for (String path : pcmPaths) {
            new File(path).delete();
        }
        return true;
    }

    private static void writeHeader(DataOutputStream out, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
        out.writeBytes("RIFF");
        writeIntLE(out, (int) (36 + dataLength));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1); // PCM
        writeShortLE(out, CHANNELS);
        writeIntLE(out, SAMPLE_RATE);
        writeIntLE(out, byteRate);
        writeShortLE(out, CHANNELS * BITS / 8);
        writeShortLE(out, BITS);
        out.writeBytes("data");
        writeIntLE(out, (int) dataLength);
    }

    private static void writeIntLE(DataOutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShortLE(DataOutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
