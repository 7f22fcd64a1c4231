/*
 * A static helper that writes a message to java.util.logging, using the tag as the logger name.
 * Android INFO maps to INFO, and every other priority maps to WARNING.
 */
package com.lorvivik.mwzs.net.log;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志打印
 */
public class JavaLogger {

    /**
     * Not meant to be instantiated; the constructor always throws.
     */
    protected JavaLogger() {
        throw new UnsupportedOperationException();
    }

    static void log(int level, String tag, String msg) {
        Logger logger = Logger.getLogger(tag);
        if (level != Log.INFO) {
            logger.log(Level.WARNING, msg);
        } else {
            logger.log(Level.INFO, msg);
        }
    }
}
