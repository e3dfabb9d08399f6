/*
 * Checked exception that extends Exception directly, not ArchiveException, so a catch clause for
 * one never catches the other.
 */
package archive;

public class ArchiveFormatException extends Exception {
    public ArchiveFormatException() {
        super();
    }

    public ArchiveFormatException(String message) {
        super(message);
    }

    public ArchiveFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public ArchiveFormatException(Throwable cause) {
        super(cause);
    }
}
