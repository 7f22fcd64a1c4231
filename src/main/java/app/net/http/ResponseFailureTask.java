/*
 * A Runnable that carries one failed request's error text to its listener; whichever handler or
 * executor runs it decides the callback's thread.
 */
package app.net.http;

import app.net.callback.ResponseListener;

/**
 * Hands a failure (a message or the HTTP status code) to the listener on the main thread, tagged
 * with the request's code.
 */
public class ResponseFailureTask implements Runnable {
    public final OkHttpManager manager;
    public final ResponseListener listener;
    public final String error;

    public ResponseFailureTask(OkHttpManager manager, ResponseListener listener, String error) {
        this.manager = manager;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener != null) {
            // requestCode is read from the manager when the task runs, not when it is built; a
            // null listener drops the failure silently.
            listener.onFailure(manager.requestCode, error);
        }
    }
}
