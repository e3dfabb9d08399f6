/*
 * Adds to SLF4J's logger a log call taking a numeric level, 0 trace through 40 error.
 */
package logging;

import org.slf4j.Marker;

public interface LevelAwareLogger extends org.slf4j.Logger {

    void log(Marker marker, String fqcn, int level, String message, Object[] argArray, Throwable throwable);

    int TRACE_INT = 0;
    int DEBUG_INT = 10;
    int INFO_INT = 20;
    int WARN_INT = 30;
    int ERROR_INT = 40;

}
