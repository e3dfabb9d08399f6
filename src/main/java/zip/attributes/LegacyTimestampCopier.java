/*
 * Copies only the modification time from source to target, and skips it when getTime returns -1,
 * the ZipEntry value for an unset time.
 */
package zip.attributes;

import java.util.zip.ZipEntry;

public class LegacyTimestampCopier implements TimestampCopier {
    @Override
    public void copyAttributes(ZipEntry target, ZipEntry source) {
        long time = source.getTime();
        if (time != -1) target.setTime(time);
    }
}
