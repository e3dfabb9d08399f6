/*
 * Wraps raw PCM into a WAV file by writing a 44-byte RIFF header and then copying the PCM bytes
 * after it. Sample rate, channel setting and encoding default to 16 kHz mono 16-bit and can be set
 * through the three-argument constructor; getInstance returns a shared instance built with the
 * defaults. convertPcmToWav always writes the header as one channel at 16 bits per sample, using
 * the configured sample rate.
 */
package com.alvimex.book.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum AudioRecord buffer size for the current settings, reused as the chunk size when
     * copying PCM into the WAV file.
     */
    private int bufferSize;

    private  static class InstanceHolder{
        /**
         * Holder idiom: INSTANCE is created only when getInstance first touches InstanceHolder,
         * and JVM class initialization makes that creation thread-safe.
         */
        private static AudioRecorder INSTANCE= new AudioRecorder();
    }
    /**
     * Public, so callers can also build their own instances besides the shared one.
     */
    public AudioRecorder() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public AudioRecorder(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public static AudioRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Multi-byte fields are little-endian: each value is split by shifting right 0, 8, 16 and 24
     * bits and masking with 0xff, e.g. 16000 Hz (0x3E80) becomes bytes 0x80, 0x3E, 0x00, 0x00.
     */
    private void writeWavHeader(FileOutputStream fos, long totalAudioLen, long totalDataLen,
                                long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];

        // RIFF chunk descriptor
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // totalDataLen is the RIFF chunk size, the whole file length minus the 8 bytes of the
        // "RIFF" tag and this field.
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        // WAVE chunk format
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // fmt subchunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // Subchunk1Size 16 for PCM
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        // AudioFormat PCM = 1
        header[20] = 1;
        header[21] = 0;

        // Number of channels
        header[22] = (byte) channels;
        header[23] = 0;

        // Sample rate
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);

        // Byte rate
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        // Block align
        header[32] = (byte) (channels * 16 / 8);
        // Block align is channels × 2 bytes for 16-bit samples, e.g. 2 for mono.
        header[33] = 0;

        // Bits per sample
        header[34] = 16;
        header[35] = 0;

        // data subchunk
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data size is the raw PCM length, which must equal the bytes written after the
        // header.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        fos.write(header, 0, 44);
    }

    public void convertPcmToWavKeepSource(String inputFile, String outputFile) {
        convertPcmToWav(inputFile, outputFile, false);
    }

    public void convertPcmToWav(String inputFile, String outputFile, boolean delete) {
        long longSampleRate = sampleRate;
        long totalAudioLen;
        long totalDataLen;
        // Bytes per second for one 16-bit channel: 16 × 16000 / 8 = 32000 at the default rate.
        long byteRate = 16 * sampleRate / 8;

        byte[] data = new byte[bufferSize];
        try {
            try (FileInputStream fis = new FileInputStream(inputFile);
                 FileOutputStream fos = new FileOutputStream(outputFile)) {
                // The PCM length comes from the input file size, e.g. a 32000-byte input gives
                // totalDataLen 32036 and a WAV file of 32044 bytes.
                totalAudioLen = fis.getChannel().size();
                totalDataLen = totalAudioLen + 36;
                writeWavHeader(fos, totalAudioLen, totalDataLen, longSampleRate, 1, byteRate);
                int len;
                // Copies in bufferSize chunks until read returns -1; only len bytes of each chunk
                // are written, so a short final read adds no stale bytes.
                while ((len = fis.read(data)) != -1) {
                    fos.write(data, 0, len);
                }
            }
            // The source is deleted only after try-with-resources has closed both streams and no
            // IOException occurred; the result of delete is not checked.
            if (delete) {
                File pcmFile = new File(inputFile);
                pcmFile.delete();
            }
        } catch (IOException e) {
            // Errors are printed and swallowed, so the caller gets no signal, and a partly written
            // output file can remain.
            e.printStackTrace();
        }
    }

}
