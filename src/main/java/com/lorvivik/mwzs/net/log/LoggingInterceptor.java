/*
 * An OkHttp interceptor that adds fixed headers to every request. When body logging is on and the
 * level is not NONE, it also logs the request, times the call and logs the response through
 * Printer. Bodies whose subtype contains json, xml, plain or html are logged as text; all others
 * take the file-style print path. A text response is read in full for logging and then replaced
 * with a new body, because reading consumes the original. The interceptor keeps the Builder by
 * reference and reads level, headers and tags from it on each call.
 */
package com.lorvivik.mwzs.net.log;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {
    private Builder builder;
    private boolean logBody;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
        // Copied once here, so calling logBody on the builder later has no effect on this
        // interceptor.
        this.logBody = builder.logBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // getHeaders builds a new Headers object on each call, so this check builds one per
        // request.
        if (builder.getHeaders().size() > 0) {
            Headers headers = request.headers();
            Set<String> names = headers.names();
            Iterator iterator = names.iterator();

            String name;
            Request.Builder requestBuilder = request.newBuilder();
            // The configured headers go first, and each original header is then appended, so a
            // name present in both ends up with both values.
            requestBuilder.headers(builder.getHeaders());
            while (iterator.hasNext()) {
                name = (String) iterator.next();
                String value = headers.get(name);
                requestBuilder.addHeader(name, value);
            }
            request = requestBuilder.build();
        }
        if (logBody && builder.getLevel() != LogLevel.NONE) {
            RequestBody requestBody = request.body();
            MediaType mediaType = requestBody != null ? request.body().contentType() : null;
            String subType = mediaType != null ? mediaType.subtype() : null;
            // Matches by substring. For example, "application/json; charset=utf-8" has subtype
            // "json" and is logged as text, while "multipart/form-data" goes to printFileRequest.
            if (subType != null && (subType.contains("json") || subType.contains("xml") ||
                    subType.contains("plain") || subType.contains("html"))) {
                Printer.printJsonRequest(builder, request);
            } else {
                Printer.printFileRequest(builder, request);
            }
            final long st = System.nanoTime();
            Response response = chain.proceed(request);

            List<String> segmentList = ((Request) request.tag()).url().pathSegments();
            // Milliseconds spent in the rest of the chain, from proceed until it returned a
            // response.
            long chainMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - st);
            String header = response.headers().toString();
            int code = response.code();
            boolean isSuccessful = response.isSuccessful();

            ResponseBody body = response.body();
            MediaType contentType = body.contentType();

            String bodySubType = null;
            if (contentType != null) {
                bodySubType = contentType.subtype();

            }
            if (bodySubType != null && (bodySubType.contains("json") || bodySubType.contains("xml") ||
                    bodySubType.contains("plain") || bodySubType.contains("html"))) {
                // string() consumes the stream, so the response is rebuilt below with a new body.
                String bodyString = Printer.getJsonString(body.string());
                Printer.printJsonResponse(builder, chainMs, isSuccessful, code, header, bodyString, segmentList);
                // The new body holds the string returned by Printer.getJsonString, so downstream
                // converters receive that string rather than the raw bytes.
                body = ResponseBody.create(contentType, bodyString);
                return response.newBuilder().body(body).build();
            } else {
                Printer.printFileResponse(builder, chainMs, isSuccessful, code, header, segmentList);
            }
            return response;
        } else {
            // Even without logging, the request still carries any headers added above.
            return chain.proceed(request);
        }
    }

    public static class Builder {
        /**
         * Static: tag() changes this fallback for every Builder and every interceptor built from
         * one.
         */
        private static String DEFAULT_TAG = "LoggingI";
        private String requestTag;
        private String responseTag;
        /**
         * The default of 4 equals android.util.Log.INFO.
         */
        private int priority = 4;
        private LogLevel level = LogLevel.BASIC;
        private boolean logBody;
        private Headers.Builder headers = new Headers.Builder();
        private LogSink logger;

        int getPriority() {
            return this.priority;
        }

        LogLevel getLevel() {
            return this.level;
        }

        Headers getHeaders() {
            return headers.build();
        }

        /**
         * A null or empty request or response tag falls back to DEFAULT_TAG.
         */
        String getTag(boolean isRequest) {
            if (isRequest) {
                return TextUtils.isEmpty(this.requestTag) ? DEFAULT_TAG : this.requestTag;
            }
            return TextUtils.isEmpty(this.responseTag) ? DEFAULT_TAG : this.responseTag;
        }

        LogSink getLogger() {
            return this.logger;
        }

        /**
         * Headers.Builder.add appends, so calling this twice with one key sends both values.
         */
        public Builder header(String key, String value) {
            this.headers.add(key, value);
            return this;
        }

        public Builder level(LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder tag(String tag) {
            DEFAULT_TAG = tag;
            return this;
        }

        public Builder requestTag(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder responseTag(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder logBody(boolean isLog) {
            this.logBody = isLog;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder logger(LogSink logger) {
            this.logger = logger;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
