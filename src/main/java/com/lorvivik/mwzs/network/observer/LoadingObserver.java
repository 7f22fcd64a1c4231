/*
 * An observer that shows a loading dialog over the current top activity when onStart runs, and
 * closes it on completion or error. If the dialog is dismissed first, the subscription is
 * disposed. Each value is cast to DataResp and passed through three overridable hooks in turn.
 */
package com.lorvivik.mwzs.network.observer;

import android.content.DialogInterface;

import com.lorvivik.mwzs.common.ActivityManager2;
import com.lorvivik.mwzs.entity.DataResp;
import com.lorvivik.mwzs.network.base.BaseObserver;
import com.lorvivik.mwzs.ui.witget.LoadingDialog;

/**
 * 加载Dialog Observer
 */
public abstract class LoadingObserver<T> extends BaseObserver<Object> {
    private LoadingDialog dialog;
    private String title;
    private String message;
    private boolean cancelable;

    /**
     * Only this constructor makes the dialog cancelable. The others leave cancelable false, so
     * pressing back does not close the dialog.
     */
    public LoadingObserver() {
        cancelable = true;
        message = "请稍候...";
    }

    public LoadingObserver(String message) {
        this.message = message;
    }

    /**
     * @param title 标题
     */
    public LoadingObserver(String title, String message) {
        this.message = message;
        this.title = title;
    }

    @Override
    public void onNext(Object value) {
        // The cast throws ClassCastException if the value is not a DataResp.
        onSuccess((DataResp<T>) value);
    }

    @Override
    protected void onStart() {
        showDialog();
    }

    public void onSuccess(DataResp<T> t) {
        onPreSuccess();
        onDataLoaded(t);
        // The hooks run in order: onPreSuccess, then the full response, then only its data.
        onDataReady(t.getData());
    }

    public void onPreSuccess() {
    }

    public void onDataLoaded(DataResp<T> dataResp) {
    }

    public void onDataReady(T data) {
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        dismissDialog();
    }

    public void cancel() {
        if (!isDisposed()) {
            dispose();
        }
    }

    private void showDialog() {
        if (dialog == null) {
            // Attached to the top of ActivityManager2's stack, so an activity must already have
            // been pushed there.
            dialog = new LoadingDialog(ActivityManager2.getInstance().top(), message, title);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            // Every dismissal, whether by the user or by dismissDialog, disposes the subscription.
            dialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        cancel();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so that a later onStart builds a fresh dialog.
            dialog = null;
        }
    }
}
