package logging;

/**
 * Supplies a logger along with its name as a separate value.
 */
public interface LoggerProvider {

    /**
     * Get logger.
     */
    org.slf4j.ILoggerFactory getLogger();

    /**
     * Get the logger name.
     */
    String getName();

}
