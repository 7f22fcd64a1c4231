/*
 * Reads a server response, rejects it unless its status field is "1", and otherwise deserializes
 * the whole body with the Gson adapter. The body is read into a string once and parsed with
 * org.json to get status and msg. Gson then reads from that same string, because a ResponseBody
 * can be consumed only once. Both unparseable JSON and a rejected status become a ServerException
 * that carries a code and a message.
 */
package com.lorvivik.mwzs.net.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.lorvivik.mwzs.network.exception.ServerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 校验status,且区分code,msg
 */
public class GsonResponseBodyConverter<T> implements Converter {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
        return parseBody((ResponseBody) o);
    }

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public T parseBody(ResponseBody responseBody) throws IOException {
        try {
            // string() consumes the body, so every later read goes through jsonBody.
            String jsonBody = responseBody.string();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Text that is not a JSON object, including a top-level array, ends up here and is
            // reported with code "-1".
            if (jsonObject == null) {
                throw new ServerException("-1", "数据出错，请稍候再试");
            }
            String msg = jsonObject.optString("msg");
            MediaType contentType = responseBody.contentType();
            Charset charset = contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
            ByteArrayInputStream bis = new ByteArrayInputStream(jsonBody.getBytes());
            Reader reader = new InputStreamReader(bis, charset);
            JsonReader jsonReader = this.gson.newJsonReader(reader);
            // optString returns "" when status is missing, so a missing status is treated as an
            // error. Example: {"status":1} yields "1" and passes, while {"status":"0","msg":"x"}
            // throws ServerException("0","x").
            String code = jsonObject.optString("status");
            if (!TextUtils.equals(code, "1")) {
                responseBody.close();
                throw new ServerException(code, msg);
            }
            // The adapter reads the whole object, not a nested field, so T describes the full
            // response including status and msg.
            return adapter.read(jsonReader);
        } finally {
            // Runs on every exit, including after a ServerException.
            responseBody.close();
        }
    }
}
