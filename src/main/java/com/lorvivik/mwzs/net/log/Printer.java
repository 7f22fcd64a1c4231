/*
 * Formats network log messages for the logging interceptor. Request methods build a line "-->
 * METHOD url" and response methods a line "<-- code OK/FAIL segments (ms)". Each adds headers at
 * HEADERS or BODY level and the body only at BODY level. File requests and responses never print
 * their body. Every message goes through log, which picks the builder's sink or the default sink,
 * its priority and the request or response tag.
 */
package com.lorvivik.mwzs.net.log;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * 网络日志的格式化输出：请求行、头和正文按 Builder 的级别写到它的日志接口
 */
class Printer {

    /**
     * Private: only the static methods are used.
     */
    private Printer() {
    }

    static void printJsonRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = requestLine(builder, request);
        // HEADERS level stops after the headers; only BODY appends the serialized request body.
        if (builder.getLevel() == LogLevel.BODY) {
            sb.append("\nBody: ").append(bodyToString(request.body()));
        }
        log(builder, true, sb.toString());
    }

    static void printFileRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = requestLine(builder, request);
        if (builder.getLevel() == LogLevel.BODY) {
            sb.append("\nBody: (file or empty body omitted)");
        }
        log(builder, true, sb.toString());
    }

    /** The response text as it is; the interceptor hands this same string on to the caller. */
    static String getJsonString(String body) {
        return body;
    }

    static void printJsonResponse(LoggingInterceptor.Builder builder, long chainMs, boolean isSuccessful, int code,
                                  String headers, String bodyString, List<String> segments) {
        StringBuilder sb = responseLine(builder, chainMs, isSuccessful, code, headers, segments);
        if (builder.getLevel() == LogLevel.BODY) {
            sb.append("\nBody: ").append(bodyString);
        }
        log(builder, false, sb.toString());
    }

    static void printFileResponse(LoggingInterceptor.Builder builder, long chainMs, boolean isSuccessful, int code,
                                  String headers, List<String> segments) {
        log(builder, false, responseLine(builder, chainMs, isSuccessful, code, headers, segments).toString());
    }

    private static StringBuilder requestLine(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        // HEADERS and BODY both print headers, so each level adds to the one below it.
        if (builder.getLevel() == LogLevel.HEADERS || builder.getLevel() == LogLevel.BODY) {
            sb.append("\nHeaders: ").append(request.headers());
        }
        return sb;
    }

    private static StringBuilder responseLine(LoggingInterceptor.Builder builder, long chainMs, boolean isSuccessful,
                                              int code, String headers, List<String> segments) {
        // Example: code 200, successful, segments [v1, site, latest], 35 ms gives "<-- 200 OK [v1,
        // site, latest] (35ms)".
        StringBuilder sb = new StringBuilder("<-- ").append(code).append(isSuccessful ? " OK " : " FAIL ")
                .append(segments).append(" (").append(chainMs).append("ms)");
        if (builder.getLevel() == LogLevel.HEADERS || builder.getLevel() == LogLevel.BODY) {
            sb.append("\nHeaders: ").append(headers);
        }
        return sb;
    }

    /**
     * The body is written into a fresh Buffer and read back as UTF-8. A null body, as on a GET,
     * prints as empty. An IOException prints placeholder text instead of propagating out of the
     * logger.
     */
    private static String bodyToString(RequestBody body) {
        if (body == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "(unreadable body)";
        }
    }

    /**
     * A null logger falls back to LogSink.DEFAULT, and a priority of 0 falls back to Log.INFO.
     * getTag(isRequest) picks the request or response tag.
     */
    private static void log(LoggingInterceptor.Builder builder, boolean isRequest, String msg) {
        LogSink sink = builder.getLogger() != null ? builder.getLogger() : LogSink.DEFAULT;
        sink.log(builder.getPriority() == 0 ? Log.INFO : builder.getPriority(), builder.getTag(isRequest), msg);
    }
}
