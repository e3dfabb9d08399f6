/*
 * Wraps an OkHttp Response as an HttpResponse. The status code, content length and a caller-given
 * sequence number are captured at construction. The body text is read on the first getBody call
 * and cached, because an OkHttp body can be read only once.
 */
package com.tencent.open.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpResponseWrapper implements HttpResponse {

    private String body = null;

    private Response response;

    private int code;

    private int sequence;

    private int contentLength;

    HttpResponseWrapper(Response response, int sequence) {

        this.response = response;

        this.sequence = sequence;

        code = this.response.code();

        ResponseBody body_ = this.response.body();

        if (body_ != null) {

            // OkHttp reports -1 when the length is unknown, and that value is kept. The long value
            // is narrowed to int.
            contentLength = (int) body_.contentLength();

        } else {

            contentLength = 0;
        }
    }

    @Override
    public String getBody() throws IOException {

        // Later calls return the cached text without touching the response. If string() throws,
        // the field stays null and the next call reads again.
        if (body == null) {

            ResponseBody body_ = response.body();

            if (body_ != null) {

                body = body_.string();
            }

            // A missing body becomes the empty string, so callers never get null back.
            if (body == null) {

                body = "";
            }
        }
        return body;
    }

    @Override
    public int getContentLength() {
        return contentLength;
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Uses the cached body, which prints as "null" until getBody has been called. The fields
        // are appended with no separators between them.
        return new StringBuilder(getClass().getSimpleName())

                .append('@')

                .append(hashCode())

                .append(body)

                .append(code)

                .append(sequence)

                .append(contentLength)

                .toString();
    }

}
