/*
 * Receives OkHttp results on a worker thread and reposts them to the manager's main-thread
 * handler. A body from a successful response goes to a success task. A network error goes to a
 * failure task with a fixed message, and a non-2xx status goes to a failure task with the status
 * code as text, such as "404".
 */
package app.net.http;

import android.util.Log;

import java.io.IOException;

import app.net.callback.ResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback {
    public final OkHttpManager manager;
    public final ResponseListener listener;
    public ResponseCallback(final OkHttpManager okHttpManager, final ResponseListener callback){
        manager = okHttpManager;
        listener = callback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        final ResponseListener finalListener1 = listener;
        manager.handler.post(new ResponseFailureTask(manager,finalListener1,"访问失败"));
        Log.e(OkHttpManager.TAG, e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if(response.isSuccessful()){
            // string() reads and closes the whole body, so the body can be consumed only once.
            String netResult = response.body().string();
            Log.e(OkHttpManager.TAG,"response ----->" + netResult);

            manager.handler.post(new ResponseSuccessTask(manager,listener,netResult));

        }else{

            final ResponseListener finalListener2 = listener;
            manager.handler.post(new ResponseFailureTask(manager,finalListener2,response.code() + ""));

        }
    }
}
