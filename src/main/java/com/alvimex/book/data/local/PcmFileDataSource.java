/*
 * Reads a whole raw PCM file into memory when built, turns its little-endian byte pairs into
 * 16-bit samples, and hands them to the speech-evaluation SDK in order through read. The position
 * and remaining counters only move forward, and start and stop leave them alone, so an instance
 * can be read through once.
 */
package com.alvimex.book.data.local;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;
import com.tencent.cloud.soe.entity.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PcmFileDataSource implements TAIPcmDataSource {

    private short[] samples;
    private int remaining = 0;
    private int position = 0;

    public PcmFileDataSource(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] pcmData = new byte[inputStream.available()];
            inputStream.read(pcmData);
            samples = toShorts(pcmData);
            remaining = samples.length;
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void start() throws ClientException {
    }

    @Override
    public void stop() {
    }

    @Override
    public int read(short[] data, int size) {
        int readCount = Math.min(size, remaining);
        System.arraycopy(samples, position, data, 0, readCount);
        remaining -= readCount;
        position += readCount;
        // Once every sample has been handed out, readCount is 0 and -1 marks the end; a request
        // with size 0 also gets -1.
        return readCount == 0 ? -1 : readCount;
    }

    @Override
    public boolean isCallbackAudioData() {
        return false;
    }

    public static short[] toShorts(byte[] bytes) {
        if (bytes.length % 2 != 0) {
            byte[] newBytes = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
            bytes = newBytes;
        }

        short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // The & 255 stops the signed low byte from sign-extending; bytes {0x34, 0x12} give
            // 0x1234, and an odd final byte gets a zero high byte from the padding above.
            shorts[i] = (short) (((bytes[i * 2 + 1] << 8) | (bytes[i * 2]) & 255));
        }
        return shorts;
    }
}
