/*
 * Collects device, network and app details into JSON, adds search fields to that JSON, and posts a
 * search request through ApiClient. buildSearchParams calls buildDeviceInfo, which calls
 * getDeviceId, and returns the result as a string. searchGames sends whatever string it is given
 * as the single form field "params". signPayload is a separate step: it takes a string, appends an
 * MD5 signature keyed with AppSecret, and returns the AES-encrypted result as uppercase hex.
 */
package app.net;

import app.util.AppConfig;
import app.util.AppSecret;
import app.net.callback.ResponseListener;
import app.net.http.ApiClient;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bravonor.game.adsdk.Utils.MD5;
import com.bravonor.game.adsdk.global.GlobalConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {
	/**
	 * Both prefs and editor are static and are reassigned on every saveConfig call, so every
	 * caller shares the last values.
	 */
	public static SharedPreferences prefs;

	public static SharedPreferences.Editor editor;

	/**
	 * Writes through a private "config_jh" preferences file (mode 0). commit() writes
	 * synchronously and returns only after the write finishes.
	 */
	public static void saveConfig(Context context, String key, String value) {
		prefs = context.getSharedPreferences("config_jh", 0);
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Builds the id from three parts: four digits, each one a Build field length modulo 10 (a
	 * 12-character BOARD gives 2), then ANDROID_ID, then the serial. A null ANDROID_ID is appended
	 * as the text "null".
	 */
	public static String getDeviceId(Context context) {
		StringBuilder deviceId = new StringBuilder();

		// android得到设备硬件标识
		deviceId.append("" + (Build.BOARD.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.PRODUCT.length() % 10));

		// android得到ANDROID_ID
		deviceId.append(Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		try {

			// android得到设备唯一序列号
			deviceId.append(Build.class.getField("SERIAL").get(null).toString());
		} catch (Exception e) {
			deviceId.append("serial");
		}
		return deviceId.toString();
	}

	/**
	 * Sends the search with request code 1. The callback runs on the main thread through
	 * ResponseCallback's handler.
	 */
	public static void searchGames(String params,final ResponseListener<String> callBack){
		Map<String ,String>map=new HashMap<String ,String>();
		map.put("params", params);
		ApiClient.post(1, "api/game/v1/gameSearch", map, callBack);
	}

	
	/**
	 * Returns "" only when context is null. If adding a field throws, the exception is logged and
	 * the partly filled JSON is still returned.
	 */
	public static String buildSearchParams(Context context,String action,String searchKey,int pageIndex,String searchType){
		JSONObject json=RequestUtils.buildDeviceInfo(context);
		if(json==null){
			return "";
		}
		try {
			json.put("action", action);
			json.put("searchKey", searchKey);
			json.put("pageIndex", pageIndex);
			json.put("searchType", searchType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json.toString();
		
	}
	
	/**
	 * 使用AES加密算法
	 */
	public static  String signPayload(String data) {
		String sign = "";
		JSONObject json = null;
		try {
			String str = data + AppSecret.getKey();
			sign =  MD5.toMd5(str.getBytes());
			json = new JSONObject();
			json.put("data", data);
			json.put("sign", sign);
		} catch (JSONException e2) {
			e2.printStackTrace();
		} 
		
		String beforEnCodeStr = json.toString();
		
		String encryptStr = "";
		try {
			
			IvParameterSpec zeroIv = new IvParameterSpec("0102030405060708".getBytes()); 
			
			// The key is the first 16 bytes of the secret. A shorter secret leaves the rest of the
			// array at zero, and a longer one is cut at 16 bytes.
			byte[] keybates = AppSecret.getKey().getBytes();
			byte[] skeyByte = new byte[16];
			
	    	for (int i = 0; i < keybates.length; i++) {
				if (i < 16) {
					skeyByte[i] = keybates[i];
				} else {
					break;
				}
			}
	    	SecretKeySpec key = new SecretKeySpec(skeyByte, "AES");  
	    	
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
			cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv); 
			// The plaintext is encoded as UTF-8, but the key bytes above use the platform default
			// charset.
			byte [] encryptedData = cipher.doFinal(beforEnCodeStr.getBytes("UTF-8")); 
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < encryptedData.length; i++) {
				// Each byte becomes two uppercase hex digits: -5 & 0xff is 251, giving "FB", and
				// 10 gives "a", which is padded to "0A".
				String str = Integer.toHexString(encryptedData[i]&0xff);
				if(str.length() == 1)
				{
					str = "0" + str;
				}
				buffer.append(str.toUpperCase());
			}
			encryptStr = buffer.toString();
			
		} catch (Exception	e) {
			e.printStackTrace();
		}
		
		return encryptStr;
	}
	/**
	 * Returns an outer JSON whose "mobileInfo" field holds the inner device JSON as a string, not
	 * as a nested object. Returns null only for a null context.
	 */
	public static JSONObject buildDeviceInfo(Context context) {
		if (context == null) {
			return null;
		}
		JSONObject deviceInfo = new JSONObject();
		try {
			String model = android.os.Build.MODEL;
			String serial = android.os.Build.SERIAL;
			String cpu = android.os.Build.CPU_ABI;
			deviceInfo.put("model", model);
			Configuration conf = context.getResources().getConfiguration();
			Locale locale = conf.locale;
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// netType is "WIFI", the mobile subtype name, or "" when there is no available network
			// or another network type.
			String netType = "";
			if (info != null && !info.equals("") && info.isAvailable()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI)
					netType = "WIFI";
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
					netType = info.getSubtypeName();
			}
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String language = locale.getLanguage();

			String IMEI = "";
			String IMSI = "";

			deviceInfo.put("height", GlobalConstants.Height);

			// Latitude and longitude are added only when both location permissions are granted and
			// the network provider has a last known fix. Otherwise those keys are absent.
			if (context.getPackageManager().checkPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION,
					context.getPackageName())
					== PackageManager.PERMISSION_GRANTED
					&& context.getPackageManager().checkPermission(
							Manifest.permission.ACCESS_FINE_LOCATION,
							context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					deviceInfo.put("latitude", latitude);
					deviceInfo.put("longitude", longitude);
				}
			}
			deviceInfo.put("cellId", "0");
			deviceInfo.put("smsCenter", "0");
			deviceInfo.put("width", GlobalConstants.Width);

			// The "imei" field carries the value composed by getDeviceId, and "imsi" is always
			// empty.
			IMEI = getDeviceId(context);
			IMSI = "";
			deviceInfo.put("imei", IMEI);
			deviceInfo.put("imsi", IMSI);
			deviceInfo.put("cpu", cpu);
			deviceInfo.put("language", language);
			deviceInfo.put("serial", serial);
			String mAndroidId = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (mAndroidId != null) {
				deviceInfo.put("android_id", mAndroidId);
			} else {
				deviceInfo.put("android_id", "");
			}

			deviceInfo.put("netType", netType);
			// Produces values such as "29;10", that is, the SDK level, a semicolon, then the
			// release name.
			deviceInfo.put("osversion", Build.VERSION.SDK_INT + ";"
					+ Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jb = new JSONObject();
		try {
			// The timestamp is in milliseconds and is taken when this method runs.
			jb.put("time", System.currentTimeMillis());
			jb.put("mobileInfo", deviceInfo.toString());
			jb.put("appID", AppConfig.appId);
			jb.put("packageName", context.getApplicationInfo().packageName);
			jb.put("sdkVersion", "1.4.4.18");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}
}
