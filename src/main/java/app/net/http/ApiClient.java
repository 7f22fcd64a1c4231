/*
 * Posts form-encoded requests asynchronously with OkHttp. Results go to a ResponseListener through
 * ResponseCallback. The base URL is resolved once, when the class loads.
 */
package app.net.http;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;

import app.net.callback.ResponseListener;
import okhttp3.Call;
import okhttp3.RequestBody;

public class ApiClient {

    public static String baseUrl;

    static {
        OkHttpManager.getInstance();
        // Strips one trailing slash so that the "%s/%s" format in post never produces a double
        // slash.
        baseUrl = com.lorvivik.mwzs.network.HostSetting.url("http://api.gamesdk.example/").replaceAll("/$", "");
    }

    public static void post(int requestCode,String request, Map<String,String> mapParam, final ResponseListener<String> callback) {
        // Each call builds its own OkHttpManager, so requestCode and the client are not shared
        // between requests.
        OkHttpManager okHttpManager = new OkHttpManager();
        String postUrl = String.format("%s/%s",baseUrl,request);

        try {
            StringBuilder params = new StringBuilder();
            int count = 0;
            for (String key : mapParam.keySet()) {
                if (count > 0) {
                    params.append("&");
                }

                // Only values are URL-encoded ("a b" becomes "a+b"), and keys are sent as they
                // are. A null value throws, which lands in the catch below.
                params.append(String.format("%s=%s", key, URLEncoder.encode(mapParam.get(key), "utf-8")));
                count++;
            }
            okHttpManager.requestCode = requestCode;
            String model = params.toString();

            RequestBody requestBody = RequestBody.create(OkHttpManager.FORM_MEDIA_TYPE, model);
            okhttp3.Request request1 = new okhttp3.Request.Builder()
                    .addHeader("Connection", "keep-alive")
                    .addHeader("user-agent", "android")
                    .addHeader("content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .header("cookie", "add cookies here")
                    .url(postUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpManager.client.newCall(request1);
            call.enqueue(new ResponseCallback(okHttpManager,callback));
        }catch (Exception e){
            Log.e(OkHttpManager.TAG, e.toString());
        }
    }

}
