/*
 * Factory that Retrofit asks for response converters; each converter pairs a Gson TypeAdapter for
 * the declared response type with an optional ResponseCallback.
 */
package com.alvimex.book.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.alvimex.book.net.IHttpErrorCallback;

import network.ResponseCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter factory for the textbook clients; responses go through FCGsonResponseBodyConverter.
 * Request bodies are RequestBody in every BookApi call, which Retrofit converts itself.
 */
public final class FCGsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final ResponseCallback callback;

    public static FCGsonConverterFactory create(Gson gson, ResponseCallback callback) {
        // A null Gson is replaced by a default new Gson(); a null callback is passed on unchanged.
        return new FCGsonConverterFactory(gson == null ? new Gson() : gson, callback);
    }

    public static FCGsonConverterFactory create(Gson gson, IHttpErrorCallback callback) {
        // Adapts an IHttpErrorCallback by binding its onError as the ResponseCallback. Null is
        // checked first because a method reference on a null receiver throws NullPointerException
        // as soon as it is created.
        return create(gson, callback == null ? null : (ResponseCallback) callback::onError);
    }

    private FCGsonConverterFactory(Gson gson, ResponseCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // A new converter is built on every call, sharing this factory's Gson and callback.
        return new FCGsonResponseBodyConverter<>(gson, adapter, callback);
    }
}
