/*
 * Copies the creation, last-modified and last-access times from source to target one at a time,
 * each only when the source has it, so an unset time never overwrites the target's value.
 */
package zip.attributes;

import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;

public class ModernTimestampCopier implements TimestampCopier {
    @Override
    public void copyAttributes(ZipEntry target, ZipEntry source) {
        // The creation-time accessors exist only on newer ZipEntry classes, and TimestampCopiers
        // checks for them before it creates this copier.
        FileTime creationTime = source.getCreationTime();
        if (creationTime != null) target.setCreationTime(creationTime);
        FileTime lastModifiedTime = source.getLastModifiedTime();
        if (lastModifiedTime != null) target.setLastModifiedTime(lastModifiedTime);
        FileTime lastAccessTime = source.getLastAccessTime();
        if (lastAccessTime != null) target.setLastAccessTime(lastAccessTime);
    }
}
