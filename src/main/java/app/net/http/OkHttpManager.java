/*
 * Holds one OkHttp client with 30-second connect, read and write timeouts, a requestCode, and a
 * Handler on the main looper. ResponseCallback uses that handler to deliver results to the UI
 * thread. getInstance lazily creates a shared instance.
 */
package app.net.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class OkHttpManager {
	public static volatile OkHttpManager instance;
	public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
	public static final String TAG = OkHttpManager.class.getSimpleName();


	/**
	 * Every instance builds its own client, so the timeouts apply per instance.
	 */
	public OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build();

	public int requestCode;

	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Double-checked locking on the volatile field, so that only one instance is created and other
	 * threads see it fully built.
	 */
	public static OkHttpManager getInstance(){
		if (instance == null) {
			synchronized (OkHttpManager.class) {
				if (instance == null) {
					instance = new OkHttpManager();
				}
			}
		}
		return instance;
	}

}
