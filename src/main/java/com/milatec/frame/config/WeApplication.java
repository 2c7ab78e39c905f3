package com.milatec.frame.config;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milatec.frame.listener.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: the logged-in member's info and login state (kept in SharedPreferences
 * "user", keys "user_info" and "is_login"), and the last located city and district.
 */
public class WeApplication extends Application {

	private static final String PREFS = "user";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_IS_LOGIN = "is_login";

	private static WeApplication instance;

	private Map<String, String> userInfo;
	private final Map<String, String> locationInfo = new HashMap<String, String>();

	public static WeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Settings.displayWidth = getResources().getDisplayMetrics().widthPixels;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	/** What doLogin returned (m_id, m_account, ...); empty before the first login. */
	public Map<String, String> getUserInfo() {
		if (userInfo == null) {
			String json = prefs().getString(KEY_USER_INFO, null);
			userInfo = json == null ? null : new Gson().<Map<String, String>>fromJson(json,
					new TypeToken<HashMap<String, String>>() {}.getType());
			if (userInfo == null) {
				userInfo = new HashMap<String, String>();
			}
		}
		return userInfo;
	}

	public void setUserInfo(Map<String, String> info) {
		userInfo = new HashMap<String, String>(info);
		prefs().edit().putString(KEY_USER_INFO, new Gson().toJson(userInfo)).commit();
	}

	public boolean isLogin() {
		return prefs().getBoolean(KEY_IS_LOGIN, false);
	}

	public void setLoginState(boolean login) {
		prefs().edit().putBoolean(KEY_IS_LOGIN, login).commit();
	}

	/** "CITY" and "DISTRICT" of the last fix. */
	public Map<String, String> getLocationInfo() {
		return locationInfo;
	}

	/**
	 * Locates once: stores the city and district, then tells l. The location client reports on
	 * the main thread, once per start().
	 */
	public void startBDLocation(final LocationListener l) {
		LocationClient client = new LocationClient(this);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				locationInfo.put("CITY", location.getCity());
				locationInfo.put("DISTRICT", location.getDistrict());
				l.onReceiveLocation(location);
			}
		});
		client.start();
	}
}
