/*
 * Turns a request object into a JSON RequestBody. The value goes through the Gson TypeAdapter into
 * an in-memory okio buffer as UTF-8, and the bytes are then wrapped with the application/json
 * media type.
 */
package com.lorvivik.mwzs.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 自定义 RequestBodyConverter
 */
public class GsonRequestBodyConverter<T> implements Converter {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
        // Unchecked cast: because of erasure, no type check happens at this point.
        return serialize((T) o);
    }

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody serialize(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
        // 调用adapter的Write方法写入json字符串
        this.adapter.write(jsonWriter, value);
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Reading the
        // buffer before this could miss characters still held in the writer.
        jsonWriter.close();
        // 转为RequestBody
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
