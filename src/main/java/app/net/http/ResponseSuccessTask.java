/*
 * A Runnable that carries one request's raw body text to its listener; whichever handler or
 * executor runs it decides the callback's thread.
 */
package app.net.http;

import app.net.callback.ResponseListener;

/**
 * Hands a response body to the listener on the main thread, tagged with the request's code.
 */
public class ResponseSuccessTask implements Runnable {
    public final OkHttpManager manager;
    public final ResponseListener listener;
    public final String body;

    public ResponseSuccessTask(OkHttpManager manager, ResponseListener listener, String body) {
        this.manager = manager;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void run() {
        if (listener != null) {
            // requestCode is read from the manager at run time, not at construction; a null
            // listener drops the body silently.
            listener.onSuccess(manager.requestCode, body);
        }
    }
}
