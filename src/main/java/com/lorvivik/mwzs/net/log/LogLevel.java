/*
 * HTTP logging detail levels. LoggingInterceptor skips logging entirely at NONE.
 */
package com.lorvivik.mwzs.net.log;

public enum LogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
