/*
 * A singleton owns a background HandlerThread named "log" and a Handler on it. scheduleDump posts
 * a task that logs the main thread's current stack after BLOCK_TIMEOUT_MS, and cancelDump removes
 * that task. Paired with LogMonitorInstaller, a stack is logged only when a single main-thread
 * message runs longer than the timeout.
 */
package com.lorvivik.mwzs.utils.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorvivik.mwzs.utils.Logger2;

public class LogMonitor {

    private static final long BLOCK_TIMEOUT_MS = 1000L;// 主线程堵塞时长

    private HandlerThread thread;  // 子线程
    private Handler handler;  // 子线程的Handler

    /**
     * Eager initialisation starts the background thread as soon as the class is loaded.
     */
    private static LogMonitor INSTANCE = new LogMonitor();

    private LogMonitor() {
        // 构造函数初始化子线程及其Handler
        thread = new HandlerThread("log");
        // The thread must be started before getLooper, which otherwise has no running looper to
        // return.
        thread.start();
        handler = new Handler(thread.getLooper());

    }

    /**
     * 定义主堆栈的事件线程
     */
    private static Runnable dumpTask = () -> dumpMainStack();

    /**
     * Runs on the "log" thread when the timeout fires, so the stack shows where the main thread is
     * at that moment.
     */
    private static void dumpMainStack() {
        StringBuilder builder = new StringBuilder();
        // 获取主线程的堆栈信息
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            builder.append(stackTraceElement.toString()).append("\n");
        }

        Logger2.error("LogMonitor", builder.toString());
    }

    /**
     * 单利实现Log监控
     */
    public static LogMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * 分发事件开始，延时的事件
     */
    void scheduleDump() {
        handler.postDelayed(dumpTask, BLOCK_TIMEOUT_MS);
    }

    /**
     * 取消延迟的事件
     */
    void cancelDump() {
        // Removes every pending post of dumpTask, so a dump scheduled earlier and not yet run is
        // dropped too.
        handler.removeCallbacks(dumpTask);
    }
}
