package logging;

/**
 * Supplies a marker along with its name as a separate value.
 */
public interface MarkerProvider {

    /**
     * Get marker.
     */
    org.slf4j.IMarkerFactory getMarker();

    /**
     * Get the marker name.
     */
    String getName();

}
