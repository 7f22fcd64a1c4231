/*
 * A Handler that shows or hides a ProgressDialog in response to messages. SHOW_MSG creates the
 * dialog on first use and shows it; DISMISS_MSG dismisses it and drops the dialog and context.
 * With no Looper argument, the handler uses the Looper of the thread that constructs it. Any
 * dismissal of the dialog runs the Action callback.
 */
package com.lorvivik.mwzs.network.observer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * @desc: 自定义ProgressHandler
 */
public class ProgressHandler extends Handler{

    static final int SHOW_MSG = 1;
    static final int DISMISS_MSG = 2;

    private ProgressDialog dialog;
    private Context context;
    private Action callback;
    private boolean cancelable;
    private String message;

    /**
     * Leaves message null, so the dialog shows no text.
     */
    public ProgressHandler(Context context, Action callback, boolean cancelable) {
        this.context = context;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    ProgressHandler(Context context, Action callback, boolean cancelable, String message) {
        this.context = context;
        this.callback = callback;
        this.cancelable = cancelable;
        this.message = message;
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            // The listener fires both when the user cancels and when dismissDialog runs, so the
            // callback runs in either case.
            dialog.setOnDismissListener(di -> onDismiss(di));
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void onDismiss(DialogInterface di) {
        callback.run();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            // Dropping the context means the handler no longer holds the screen once the dialog is
            // closed.
            context = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
            case SHOW_MSG:
                showDialog();
                break;
            case DISMISS_MSG:
                dismissDialog();
                break;
        }
    }
}
