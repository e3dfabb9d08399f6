package com.alvimex.book.data.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A recorded reading (16-bit little-endian PCM) handed back to the speech evaluation in order. */
@RunWith(RobolectricTestRunner.class)
public class RecordDataSourceTest {

    @Test
    public void recordingIsReadBackInSlicesThenEnds() throws Exception {
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.pcm");
        // samples 1, -2, 300 as recorded, plus a dangling last byte (an odd-length file)
        Files.write(pcm.toPath(), new byte[]{1, 0, (byte) 0xFE, (byte) 0xFF, 0x2C, 0x01, 7});
        RecordDataSource source = new RecordDataSource(pcm);

        short[] slice = new short[2];
        assertEquals(2, source.read(slice, 2));
        assertArrayEquals(new short[]{1, -2}, slice);
        assertEquals(2, source.read(slice, 2));
        assertArrayEquals(new short[]{300, 7}, slice);
        assertEquals(-1, source.read(slice, 2));
    }
}
