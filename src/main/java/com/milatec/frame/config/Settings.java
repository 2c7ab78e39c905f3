package com.milatec.frame.config;

public class Settings {

	/** Screen width in pixels, set by WeApplication.onCreate. */
	public static int displayWidth;
}
