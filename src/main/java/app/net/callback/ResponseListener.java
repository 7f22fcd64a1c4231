/*
 * One listener can receive replies to several requests, so it tells them apart by requestCode.
 */
package app.net.callback;

/**
 * Result of one game-SDK centre request, delivered on the main thread with the request code the
 * caller gave ApiClient.post. The SDK screens implement it and pass themselves to the requests.
 */
public interface ResponseListener<T> {

    void onSuccess(int requestCode, T body);

    void onFailure(int requestCode, String error);
}
