/*
 * Pluggable output for log lines. DEFAULT hands the level and message to OkHttp's Platform logger
 * and ignores the tag.
 */
package com.lorvivik.mwzs.net.log;

import okhttp3.internal.platform.Platform;

/**
 * 日志输出接口
 */
public interface LogSink {
    LogSink DEFAULT = new LogSink() {
        @Override
        public void log(int level, String tag, String msg) {
            Platform.get().log(level, msg, null);
        }
    };

    void log(int level, String tag, String msg);
}
