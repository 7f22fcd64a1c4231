/*
 * Tracks open AppCompatActivity instances through WeakReference entries, so the stack alone never
 * keeps a closed screen alive. It supports lookup, popping, finishing by class, finishing
 * everything below a given class, and an exit that ends the process. WeakReference does not
 * override equals, so entries are matched by the exact reference object that was pushed. An entry
 * whose activity has been collected returns null from get(); methods skip it or drop it as they
 * reach it. Most operations catch any exception and only log it.
 */
package com.lorvivik.mwzs.common;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;

public class ActivityStackManager {
    private final static String TAG = "ActivityStackManager";
    /**
     * Created eagerly, so getInstance normally returns this object without creating another.
     */
    private static ActivityStackManager instance = new ActivityStackManager();
    /**
     * Null until the first push, so size, top and the finish methods expect a push to have
     * happened.
     */
    private Stack<WeakReference<AppCompatActivity>> stack;

    private ActivityStackManager() {

    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public int size() {
        return stack.size();
    }

    /**
     * Returns the live stack, not a copy, so a caller that changes it changes this manager's
     * state.
     */
    public Stack<WeakReference<AppCompatActivity>> getStack() {
        return stack;
    }

    //添加当前进入的Activity到栈里
    public void push(WeakReference<AppCompatActivity> activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        stack.add(activity);
    }

    //从栈里移除Activity
    public void remove(WeakReference<AppCompatActivity> activity) {
        if (stack != null) {
            // Identity comparison: only the exact reference object given to push is removed.
            stack.remove(activity);
        }
    }

    //获取栈顶Activity
    public Activity top() {
        // Returns null when the top activity has been collected. An empty stack makes lastElement
        // throw NoSuchElementException.
        if (stack.lastElement().get() == null) return null;
        return stack.lastElement().get();
    }

    /**
     * 获取Activity
     */
    public Activity getActivity(Class<?> cls) {
        Activity activity = null;
        for (WeakReference<AppCompatActivity> wa : stack) {
            // A collected reference makes get() null here; such entries are skipped.
            AppCompatActivity candidate = wa.get();
            if (candidate != null && candidate.getClass().equals(cls)) {
                activity = candidate;
                break;
            }
        }
        return activity;
    }

    /**
     * 移除栈顶Activity并结束此Activity
     */
    public void popTop() {
        try {
            // pop drops the entry even if its activity is gone. On an empty stack pop throws
            // EmptyStackException, which is logged.
            AppCompatActivity activity = stack.pop().get();
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 结束Activity栈中指定的Activity
     */
    public void finishActivity(WeakReference<AppCompatActivity> weakReference) {
        try {
            Iterator<WeakReference<AppCompatActivity>> iterator = stack.iterator();
            while (iterator.hasNext()) {
                WeakReference<AppCompatActivity> weakReferenceTemp = iterator.next();
                // Collected entries passed before the match are removed along the way.
                if (weakReferenceTemp.get() == null) {
                    iterator.remove();
                    continue;
                }
                // Matches by class name, so the first live entry of the same class is finished,
                // which can be a different instance from the one passed in. Only that one entry is
                // finished.
                if (weakReferenceTemp.get().getClass().getName().equals(weakReference.get().getClass().getName())) {
                    iterator.remove();
                    weakReferenceTemp.get().finish();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * 结束Activity
     */
    public void finishActivity(Class<?> cls) {
        try {
            ListIterator<WeakReference<AppCompatActivity>> iterator = stack.listIterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next().get();
                if (activity == null) {
                    iterator.remove();
                    continue;
                }
                // Compares Class objects by identity and stops at the first match from the bottom
                // of the stack.
                if (activity.getClass() == cls) {
                    iterator.remove();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Every entry is removed, whether its activity was still alive or not.
     */
    private void finishAll() {
        try {
            ListIterator<WeakReference<AppCompatActivity>> iterator = stack.listIterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next().get();
                if (activity != null) {
                    activity.finish();
                }
                iterator.remove();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 删除Activity到一个指定的类
     */
    public void removeUntil(Class cls) {
        try {
            // Walks up from the bottom and finishes entries until it reaches the first live
            // activity of class cls, which stays open along with everything above it. Example: for
            // [A, B, C, B] with cls C, it finishes A and then B, leaving [C, B]. If no entry
            // matches, every entry is processed.
            for (int i = 0; i < stack.size(); i++) {
                WeakReference<AppCompatActivity> activity = stack.get(i);
                if (activity.get() != null && activity.get().getClass().equals(cls)) {
                    break;
                }
                if (stack.get(i) != null) {
                    // finishActivity removes the entry, so the next element shifts down into index
                    // i.
                    finishActivity(activity);
                    // 当前位置的元素已被移除，后面的元素前移
                    i--;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


    }

    //关闭APP
    public void exitApp() {
        // Pauses downloads, finishes all activities, then kills the process, so no code after this
        // call runs.
        FileDownloader.getImpl().pauseAll();
        finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
