/*
 * Turns a Retrofit response body into a T with the Gson type adapter it is built with.
 */
package com.alvimex.book.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import network.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

@SuppressWarnings("FieldCanBeLocal")
final class FCGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "FCGsonResponseBodyConverter";

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final ResponseCallback callback;

    FCGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, ResponseCallback callback) {
        this.gson = gson;
        this.adapter = adapter;
        this.callback = callback;
    }

    /**
     * The whole body is read into a String, re-encoded with the Content-Type charset, or UTF-8
     * when no type or charset is given, and parsed from that byte copy. The body is closed in the
     * finally block whether parsing succeeds or throws.
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        String respString = value.string();
        MediaType mediaType = value.contentType();
        Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        InputStream inputStream = new ByteArrayInputStream(respString.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}
