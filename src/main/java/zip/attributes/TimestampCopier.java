/*
 * Strategy for copying timestamps from a source zip entry onto a target entry.
 */
package zip.attributes;

import java.util.zip.ZipEntry;

public interface TimestampCopier {
    void copyAttributes(ZipEntry target, ZipEntry source);
}
