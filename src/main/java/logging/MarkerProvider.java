package logging;

/**
 * Supplies a marker along with its name as a separate value.
 */
public interface MarkerProvider {

    /**
     * Get marker.
     */
    org.slf4j.b_2 getMarker();

    /**
     * Get the marker name.
     */
    String getName();

}
