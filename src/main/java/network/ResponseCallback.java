/*
 * Receives a response's code, message, data and extra parts as parsed JSON.
 */
package network;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(int code, String message, JSONObject data, JSONObject extra);
}
