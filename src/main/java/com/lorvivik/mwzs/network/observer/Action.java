/*
 * A callback with no arguments and no result; ProgressHandler runs it when its dialog is
 * dismissed.
 */
package com.lorvivik.mwzs.network.observer;

/**
 * @desc: 事件触发接口
 */
public interface Action {
    void run();
}
