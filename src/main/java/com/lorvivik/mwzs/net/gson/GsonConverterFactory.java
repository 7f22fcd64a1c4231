/*
 * A Retrofit converter factory. For each declared type it asks Gson for a TypeAdapter and wraps it
 * either in a request converter that writes JSON bodies or in a response converter that checks the
 * server status before reading. One Gson instance is shared by every converter the factory
 * creates.
 */
package com.lorvivik.mwzs.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义GsonConverterFactory
 */
public class GsonConverterFactory extends Converter.Factory {
    public static GsonConverterFactory create() {
        // Uses a default Gson with no custom adapters registered.
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Rejects a null Gson at construction, so the problem shows up before any call is made.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        } else {
            this.gson = gson;
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Raw TypeAdapter for the whole declared return type. The response converter reads the
        // entire JSON object into it.
        TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(this.gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(this.gson, adapter);
    }
}
