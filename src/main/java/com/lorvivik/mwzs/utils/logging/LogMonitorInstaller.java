/*
 * Replaces the main Looper's message printer. The Looper prints one line before and one after
 * dispatching each message; the printer arms the monitor's delayed stack dump on the start line
 * and cancels it on the finish line.
 */
package com.lorvivik.mwzs.utils.logging;

import android.os.Looper;
import android.util.Printer;

public class LogMonitorInstaller {
    public static void install() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            // 使用字符串前缀标识开始和结束
            private static final String DISPATCH_PREFIX = ">>>>> Dispatching";
            private static final String FINISH_PREFIX = "<<<<< Finished";

            @Override
            public void println(String s) {
                // 回调方法
                if (s.startsWith(DISPATCH_PREFIX)) {
                    // 如果消息事件大于规定的时间则回调在主堆栈中
                    LogMonitor.getInstance().scheduleDump();
                }
                // 如果时间结束，则回调finish 取消dump
                if (s.startsWith(FINISH_PREFIX)) {
                    // If the message finishes within the timeout, the dump is removed before it
                    // runs.
                    LogMonitor.getInstance().cancelDump();
                }
            }
        });
    }
}
