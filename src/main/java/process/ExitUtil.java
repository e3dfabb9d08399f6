/*
 * Halts the JVM with a status; throws if System.exit ever returns.
 */
package process;

import kotlin.internal.InlineOnly;

public final class ExitUtil {
    @InlineOnly
    private static final Void haltJvm(int status) {
        System.exit(status);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }
}
