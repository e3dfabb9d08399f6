/*
 * Feeds a recorded PCM file to the SDK's TAIPcmDataSource interface. The constructor loads the
 * whole file at once and turns it into 16-bit little-endian samples. read() then hands out
 * consecutive chunks of those samples. start and stop have empty bodies.
 */
package com.alvimex.book.data.local;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;
import com.tencent.cloud.soe.entity.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecordDataSource implements TAIPcmDataSource {
    /**
     * Counts samples not yet handed out; hasReadLen is the offset of the next one, so the two
     * always sum to the buffer length.
     */
    private int remainLen = 0;
    private int hasReadLen = 0;
    private short[] shortBuffer;

    public RecordDataSource(File recordPcmFile)  {
        try (InputStream inputStream = new FileInputStream(recordPcmFile)) {
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            shortBuffer = bytesToLittleEndianShortArray(bytes);
            remainLen = shortBuffer.length;
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int read(short[] audioPcmData, int audioPcmLen) {
        // Example: with 1000 samples left, three calls asking for 640 copy 640, then 360, then 0.
        int readSize = Math.min(audioPcmLen, remainLen);
        System.arraycopy(shortBuffer, hasReadLen, audioPcmData, 0, readSize);
        remainLen -= readSize;
        hasReadLen += readSize;
        // Zero copied means the data is used up, or zero was asked for; either case returns -1.
        if (readSize == 0) {
            return -1;
        } else {
            return readSize;
        }
    }

    @Override
    public void start() throws ClientException {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isCallbackAudioData() {
        return false;
    }

    /**
     * 按照c语言的short的存储格式（小端），转换为short数组
     */
    public static short[] bytesToLittleEndianShortArray(byte[] bytes) {

        //判断数组长度
        if (bytes.length % 2 != 0) {
            //塞一个字节到bytes
            byte[] newByte = new byte[bytes.length + 1];
            // An odd byte count gets a zero byte appended, so the last sample still has a high
            // byte.
            System.arraycopy(bytes, 0, newByte, 0, bytes.length);
            bytes = newByte;
        }

        short[] result = new short[bytes.length / 2];
        for (int i = 0; i < result.length; i++) {
            // The low byte is masked so it is not sign-extended. For example, bytes 0x34 then 0x12
            // give 0x1234.
            result[i] = (short) ((bytes[i * 2] & 0xFF) | (bytes[i * 2 + 1] << 8));
        }
        return result;
    }
}
