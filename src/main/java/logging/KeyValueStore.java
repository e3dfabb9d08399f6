package logging;

import java.util.Map;

/**
 * A string-to-string store. The result of get for an absent key, and whether putAll merges or
 * replaces, are left to implementations.
 */
public interface KeyValueStore {

    /**
     * Put a key-value pair to store.
     *
     * @param key key
     * @param value value
     */
    void put(String key, String value);

    /**
     * Read the value of a key entry in the store.
     *
     * @param key key
     * @return the value
     */
    String get(String key);

    /**
     * Read all entries in the store.
     *
     * @return entries
     */
    Map<String, String> getAll();

    /**
     * Clear all entries from store.
     */
    void clear();

    /**
     * Put all entries into store.
     *
     * @param entries entries
     */
    void putAll(Map<String, String> entries);

    /**
     * Remove a key from store.
     *
     * @param key key
     */
    void remove(String key);

}
