package com.milatec.frame.tool;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class Toolkit {

	/** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
	public static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** The list as a JSON array of objects. */
	public static String getJson(List<Map<String, String>> list) {
		return new Gson().toJson(list);
	}
}
