/*
 * Works on WAV and raw PCM files in a cache directory. copyStrippingHeader and readPcmBytes treat
 * the first 44 bytes as a fixed header and the rest as sample data, whereas getWavDuration walks
 * the RIFF chunks to find the data chunk's size. convertPcmToWav copies the source via
 * createTempCopy to a "temp_" name, hands that copy to PcmToWav to produce a .wav beside it, then
 * deletes the source. I/O errors are logged and swallowed except in getWavDuration and
 * createTempCopy, which throw.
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

public class WavFileUtils {

    /**
     * 拷贝文件并丢弃前44个字节
     *
     * @param sourcePath 源文件路径
     * @param targetPath 目标文件路径
     */
    public static void copyStrippingHeader(String sourcePath, String targetPath) {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);

        // The target is created or truncated; a source of 44 bytes or less leaves it empty.
        try (FileInputStream fis = new FileInputStream(sourceFile); FileOutputStream fos = new FileOutputStream(targetFile)) {

            // 跳过前44个字节
            fis.skip(44);

            byte[] buffer = new byte[1024];
            int bytesRead;

            // 读取剩余内容并写入目标文件
            while ((bytesRead = fis.read(buffer)) != -1) {
                // Only bytesRead bytes are written, so the last, partly filled buffer adds no
                // stale data.
                fos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    public static byte[] readPcmBytes(File wavFile) {
        if (!wavFile.exists()) {
            // A missing file throws, while an I/O error below yields null instead.
            throw new IllegalArgumentException("WAV文件不存在: " + wavFile.getAbsolutePath());
        }
        try (FileInputStream fis = new FileInputStream(wavFile)) {
            // 跳过WAV文件头（44字节）
            fis.skip(44);
            // Sized from the file length, e.g. a 32,044-byte file gives 32,000 PCM bytes.
            byte[] pcmBytes = new byte[(int) (wavFile.length() - 44)];
            fis.read(pcmBytes);
            return pcmBytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static double getWavDuration(File wavFile) {
        if (!wavFile.exists()) {
            throw new IllegalArgumentException("WAV文件不存在: " + wavFile.getAbsolutePath());
        }

        // WAV header fields are little-endian while RandomAccessFile reads big-endian, hence each
        // reverseBytes call; the fmt chunk is expected straight after the WAVE tag.
        try (RandomAccessFile file = new RandomAccessFile(wavFile, "r")) {
            // 1. 跳过文件头
            file.skipBytes(8); // "RIFF" + fileSize
            file.skipBytes(4); // "WAVE"

            // 2. 读取fmt块信息
            file.skipBytes(4); // "fmt "
            // 16 for plain PCM; any larger size means extension bytes, which are skipped after the
            // fields below.
            int fmtChunkSize = Integer.reverseBytes(file.readInt());
            file.readShort(); // audioFormat
            short numChannels = Short.reverseBytes(file.readShort());
            int sampleRate = Integer.reverseBytes(file.readInt());
            file.readInt(); // byteRate
            file.readShort(); // blockAlign
            short bitsPerSample = Short.reverseBytes(file.readShort());

            // 跳过可能存在的额外参数
            file.skipBytes(fmtChunkSize - 16);

            // 3. 查找data块
            while (file.getFilePointer() < wavFile.length()) {
                // Each pass reads an 8-byte chunk header: a 4-character id and a little-endian
                // size.
                byte[] chunkId = new byte[4];
                file.readFully(chunkId);
                String id = new String(chunkId, 0, 4);
                int chunkSize = Integer.reverseBytes(file.readInt());

                if ("data".equals(id)) {
                    // 4. 时长（秒）= 数据大小 / (采样率 * 声道数 * 每个采样的字节数)
                    double dataSize = chunkSize;
                    int bytesPerSample = bitsPerSample / 8;
                    // Example: 16,000 Hz mono 16-bit audio uses 32,000 bytes per second, so a
                    // 96,000-byte data chunk gives 3.0 seconds.
                    return dataSize / (sampleRate * numChannels * bytesPerSample);
                } else {
                    // 非data块，跳过数据
                    file.skipBytes(chunkSize);
                }
            }
        } catch (IOException e) {
            System.err.println("解析WAV文件时发生错误: " + e.getMessage());
            e.printStackTrace();
            // Parse failures reach the caller as an unchecked exception carrying the original
            // cause.
            throw new IllegalStateException("解析WAV文件时发生错误: " + e.getMessage(), e);
        }

        // Reached only when no data chunk was found.
        throw new IllegalStateException("未找到有效的data块，无法计算时长");
    }

    public static void convertPcmToWav(String cacheDir, String fileName) {
        String cacheFilePath = cacheDir + File.separator + fileName;
        String newFilePath = null;
        try {
            // If the copy throws, the path stays null and the method returns at the check below
            // without touching the source.
            newFilePath = createTempCopy(cacheDir, fileName);
        } catch (IOException e) {
            Log.e("WavCache", "PCM 转换失败: " + e.getMessage());
            e.printStackTrace();
        }
        if (newFilePath == null) {
            Log.e("WavCache", "PCM 转换失败，无法生成 WAV 文件！");
            return;
        }

        // 确定 WAV 文件路径
        String wavFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".wav";
        // fileName must contain a dot; "rec.pcm" becomes "rec.wav" in the same directory.
        String wavPath = cacheDir + File.separator + wavFileName;

        // 调用 PCM 转 WAV 方法
        List<String> pcmFilePaths = new ArrayList<>();
        pcmFilePaths.add(newFilePath);
        PcmToWav.mergePCMFilesToWAVFile(pcmFilePaths, wavPath);

        // 删除原始 PCM 文件
        File pcmFile = new File(cacheFilePath);
        // Deletes the original file, not the temp_ copy, which stays in the cache directory.
        if (pcmFile.exists() && pcmFile.delete()) {
            Log.i("WavCache", "原始 PCM 文件已删除: " + cacheFilePath);
        } else {
            Log.e("WavCache", "无法删除原始 PCM 文件: " + cacheFilePath);
        }

        // Logged even when deleting the source failed.
        Log.i("WavCache", "WAV 文件生成成功: " + wavPath);
    }


    public static String createTempCopy(String cacheDir,String fileName) throws IOException {
        String pcmFilePath = cacheDir + File.separator + fileName;
        // Sits beside the source with a "temp_" prefix; an existing copy is overwritten because
        // the output stream truncates it.
        String copiedFilePath = cacheDir + File.separator + "temp_" + fileName;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(pcmFilePath));
            File tempFile = new File(copiedFilePath);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            out = new FileOutputStream(tempFile);
            // 4Kb大小的缓冲区
            byte[] buffer = new byte[1024 * 4];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            return copiedFilePath;
        } catch (IOException e) {
            Log.e("WavCache", "PCM 转换失败: " + e.getMessage());
            throw e;
        } finally {
            // Each stream is closed in its own try so a failure closing the input still lets the
            // output close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.e("WavCache", "关闭输入流失败: " + e.getMessage());
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("WavCache", "关闭输出流失败: " + e.getMessage());
            }
        }
    }


}
