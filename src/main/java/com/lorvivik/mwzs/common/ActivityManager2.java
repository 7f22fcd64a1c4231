/*
 * Keeps a process-wide stack of Activity instances, held by strong references, that callers push
 * and remove as screens open and close; the last one pushed is the top. On top of that stack it
 * offers lookup, finishing by class or all at once, and an app exit that also pauses downloads and
 * releases the video player. The stack is created lazily on the first push or remove, so the other
 * methods expect one of those calls to have run first.
 */
package com.lorvivik.mwzs.common;

import android.app.Activity;

import com.liulishuo.filedownloader.FileDownloader;
import com.lorvivik.mwzs.ui.download.DownloadManager;
import com.lorvivik.mwzs.ui.witget.video.SLJzvdStd;
import com.lorvivik.mwzs.utils.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * @desc: activity管理类
 */
public class ActivityManager2 {

    /**
     * Static, so it is shared through the singleton by every caller.
     */
    private static Stack<Activity> stack;

    public int size() {
        return stack.size();
    }

    private ActivityManager2() {

    }

    private static ActivityManager2 instance;

    /**
     * Lazy singleton without synchronization, so call it from a single thread such as the main
     * thread.
     */
    public static ActivityManager2 getInstance() {
        if (instance == null) {
            instance = new ActivityManager2();
        }
        return instance;
    }

    /**
     * Compares simple names only, so classes with the same simple name in different packages also
     * match. Every activity visited before a match is logged.
     */
    public boolean hasActivity(Class<?> cls) {
        for (Iterator<Activity> iterator = stack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            Logger2.info("ActivityManager", activity.getClass().getSimpleName());
            if (cls.getSimpleName().equals(activity.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    //添加当前进入的Activity到栈里
    public void push(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        stack.add(activity);
    }

    //从栈里移除Activity
    public void remove(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        if (activity != null) {
            stack.remove(activity);
        }
    }

    //获取栈顶Activity
    public Activity top() {
        // lastElement throws NoSuchElementException when the stack is empty.
        return stack.lastElement();
    }

    /**
     * 移除栈顶Activity并结束此Activity
     */
    public void finishTop() {
        finish2(stack.lastElement());
    }

    /**
     * 结束Activity
     * @param activity Activity实例
     */
    private void finish2(Activity activity) {
        // Removes the entry before finishing, so the stack no longer holds an activity that is
        // closing. A null argument is ignored.
        if (activity != null) {
            stack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束Activity
     * @param cls 类名
     */
    public void finishActivity(Class<?> cls) {
        // 遍历副本，finish2会从栈中移除元素
        for (Activity activity : new ArrayList<>(stack)) {
            // Exact class match, so subclasses of cls are left open. Iterating a copy lets finish2
            // remove entries from the real stack during the loop.
            if (activity.getClass().equals(cls)) {
                finish2(activity);
            }
        }
    }

    //结束所有Activity
    private void finishAllActivities() {
        // All activities are finished first and the stack is cleared once at the end, so indices
        // stay stable during the loop.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i) != null) {
                stack.get(i).finish();
            }
        }
        stack.clear();
    }

    //关闭APP
    public void exitApp() {
        // The steps run in this order, and the first exception skips the rest. For example, if
        // pauseAll throws, no activity is finished; the exception is only printed.
        try {
            FileDownloader.getImpl().pauseAll();
            DownloadManager.getSharedInstance().cancelAllNotifications();
            finishAllActivities();
            SLJzvdStd.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
