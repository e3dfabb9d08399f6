/*
 * Static helpers for raw audio files: removing a fixed 44-byte WAV header to get PCM (written to a
 * file or returned as bytes), computing a WAV's duration by walking its RIFF chunks, and turning a
 * PCM file in a directory into a WAV. makePCMFileToWAVFile first calls pcmToWavFile to copy the
 * PCM to a "temp_"-prefixed file in the same directory. It then passes that copy to
 * PcmToWav.mergePCMFilesToWAVFile and deletes the original PCM. No state is shared between the
 * methods.
 */
package com.alvimex.book.utils.common;

import android.util.Log;

import com.tencent.cloud.soe.audio.utils.PcmToWav;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class AudioUtil {


    /**
     * WAV格式转PCM格式工具方法
     *
     * @param wavPath 输入的WAV文件路径
     * @param pcmPath 输出的PCM文件路径
     */
    public static void convertWavToPcm(String wavPath, String pcmPath) {
        File wavFile = new File(wavPath);

        // Assumes the canonical layout: 12 bytes of RIFF/WAVE, a 24-byte fmt chunk and an 8-byte
        // data chunk header add up to 44. Any other layout shifts where the audio starts.
        int WAV_HEADER_LENGTH = 44; // WAV文件头的长度

        // Both streams close even on failure; an IOException is printed and swallowed, so the
        // method returns normally either way.
        try (
                FileInputStream fis = new FileInputStream(wavFile);
                FileOutputStream fos = new FileOutputStream(new File(pcmPath))) {

            // 跳过WAV文件头
            fis.skip(WAV_HEADER_LENGTH);

            // The last read can return fewer than 1024 bytes, so only that prefix of the buffer is
            // written.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;

            // 读取PCM数据并写入到PCM文件
            while ((bytesRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns everything after the first 44 bytes as one array sized from the file length, so a
     * 1,000,044-byte file gives 1,000,000 bytes. Throws IllegalArgumentException for a missing
     * file and returns null on IOException.
     */
    public static byte[] convertWavToPcmBytes(File wavFilePath) {

        if (!wavFilePath.exists()) {
            throw new IllegalArgumentException("WAV文件不存在: " + wavFilePath.getAbsolutePath());
        }

        byte[] pcmData;

        try (FileInputStream fis = new FileInputStream(wavFilePath);) {
            // 跳过WAV文件头
            fis.skip(44); // WAV文件头的长度
            pcmData = new byte[(int) (wavFilePath.length() - 44)];
            fis.read(pcmData);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return pcmData;
    }

    /**
     * 计算WAV文件的播放时长（秒）
     *
     * @param wavFile WAV文件
     * @return 时长（秒）
     * @throws IllegalArgumentException 文件不存在
     * @throws IllegalStateException    未找到有效的data块或读取异常
     */
    public static double getWavDuration(File wavFile) {
        if (!wavFile.exists()) {
            throw new IllegalArgumentException("WAV文件不存在: " + wavFile.getAbsolutePath());
        }

        // WAV fields are little-endian but RandomAccessFile reads big-endian, which is why every
        // kept value goes through reverseBytes.
        try (RandomAccessFile raf = new RandomAccessFile(wavFile, "r")) {
            // 1. 跳过RIFF头（4字节） + 文件长度（4字节）
            raf.skipBytes(8);

            // 2. 跳过WAVE标识
            raf.skipBytes(4); // 跳过"WAVE"

            // 3. 读取fmt子块
            raf.skipBytes(4); // 跳过"fmt "
            int fmtChunkSize = Integer.reverseBytes(raf.readInt()); // fmt子块大小
            raf.readShort(); // AudioFormat（跳过）
            short channels = Short.reverseBytes(raf.readShort()); // 通道数
            int sampleRate = Integer.reverseBytes(raf.readInt()); // 采样率
            raf.readInt(); // ByteRate（跳过）
            raf.readShort(); // BlockAlign（跳过）
            short bitsPerSample = Short.reverseBytes(raf.readShort()); // 位深度

            // 跳过fmt块的额外数据（如果有）
            raf.skipBytes(fmtChunkSize - 16);

            // 4. 查找data子块
            while (raf.getFilePointer() < wavFile.length()) {
                // 读取子块标识和大小
                byte[] buffer = new byte[4];
                // Each chunk header is a 4-byte ASCII id followed by a 4-byte little-endian size.
                raf.readFully(buffer);
                String chunkID = new String(buffer, 0, 4);
                int chunkSize = Integer.reverseBytes(raf.readInt());

                if ("data".equals(chunkID)) {
                    // Duration is data bytes over bytes per second: 320,000 bytes of 16 kHz mono
                    // 16-bit audio give 320000/(16000*1*2) = 10.0 seconds.
                    long dataSize = chunkSize;

                    // 5. 计算时长（秒）
                    return (double) dataSize / (sampleRate * channels * (bitsPerSample / 8));
                } else {
                    // 跳过其他子块（如LIST块）
                    raf.skipBytes(chunkSize);
                }
            }

        } catch (IOException e) {
            System.err.println("解析WAV文件时发生错误: " + e.getMessage());
            e.printStackTrace();
            // Read errors surface as IllegalStateException carrying the original cause.
            throw new IllegalStateException("解析WAV文件时发生错误: " + e.getMessage(), e);
        }
        // Reached only when no data chunk exists.
        throw new IllegalStateException("未找到有效的data块，无法计算时长");
    }



    /**
     * 保存音频
     */
    public static void makePCMFileToWAVFile(String pcmDirPath, String key) {
        String pcmFilePath = pcmDirPath + File.separator+key;
        String tempFilePath = null;
        try {
            // On IOException tempFilePath stays null and the check below returns early, leaving
            // the PCM file untouched.
            tempFilePath = pcmToWavFile(pcmDirPath,key);

        } catch (IOException e) {
            Log.e("WavCache", "PCM 转换失败: " + e.getMessage());
            e.printStackTrace();
        }

        if (tempFilePath == null) {
            Log.e("WavCache", "PCM 转换失败，无法生成 WAV 文件！");
            return;
        }

        // 生成最终 WAV 文件路径
        String wavFileName = key.substring(0, key.lastIndexOf("."));
        // For key "rec.pcm" the output is "rec.wav" in the same directory. A key with no "." makes
        // lastIndexOf return -1, and substring then throws.
        String wavFilePath = pcmDirPath + File.separator + wavFileName + ".wav";

        // A one-element list is built because the merge call takes a list of files.
        List<String> files = new ArrayList<>();
        files.add(tempFilePath);

        // 合并 PCM 数据并生成 WAV 文件
        PcmToWav.mergePCMFilesToWAVFile(files, wavFilePath);

        // 删除原始 PCM 文件
        File pcmFile = new File(pcmFilePath);
        // The error branch also runs when the PCM file is already gone.
        if (pcmFile.exists() && pcmFile.delete()) {
            Log.i("WavCache", "原始 PCM 文件已删除: " + pcmFilePath);
        } else {
            Log.e("WavCache", "无法删除原始 PCM 文件: " + pcmFilePath);
        }

        Log.i("WavCache", "WAV 文件生成成功: " + wavFilePath);
    }

    /**
     * Copies the PCM bytes unchanged to "temp_" + key beside the source and returns that path. An
     * existing temp file is truncated by FileOutputStream. IOExceptions are logged and rethrown.
     */
    public static String pcmToWavFile(String sourceFilePath, String key) throws IOException {
        int BUFFER_SIZE = 4096;
        InputStream is = null;
        FileOutputStream fos = null;

        String pcmFilePath = sourceFilePath + File.separator + key;
        String targetFilePath = sourceFilePath + File.separator + "temp_" + key;
        try {
            is = new BufferedInputStream(new FileInputStream(pcmFilePath));

            File file = new File(targetFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("WavCache", "PCM 转换失败: " + e.getMessage());
            throw e;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("WavCache", "关闭输入流失败: " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("WavCache", "关闭输出流失败: " + e.getMessage());
                }
            }
        }

        return targetFilePath;
    }

}
