/*
 * Receives an integer error code, a message and two JSON objects.
 */
package com.alvimex.book.net;

import org.json.JSONObject;

public interface IHttpErrorCallback {
    void onError(int code, String message, JSONObject data, JSONObject params);
}
