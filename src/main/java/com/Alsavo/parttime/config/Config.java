package com.Alsavo.parttime.config;

import com.milatec.frame.config.WeApplication;

/**
 * The login state, kept by the application in its SharedPreferences.
 */
public class Config {

	public static boolean isLogin() {
		return WeApplication.getInstance().isLogin();
	}

	public static void setLoginState(boolean login) {
		WeApplication.getInstance().setLoginState(login);
	}
}
