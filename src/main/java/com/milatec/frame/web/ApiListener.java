package com.milatec.frame.web;

import java.util.Map;

/**
 * Callbacks of one ApiTool request. They all run on the main thread.
 */
public interface ApiListener {

	void onStarted();

	void onLoading(long total, long current, boolean isUploading);

	/** The request failed: no connection, or an HTTP status other than 200. */
	void onException(Exception exception);

	/** The reply's flag is not "success": its top-level fields as strings. */
	void onError(Map<String, String> error);

	/** The reply's flag is "success": the url as the caller gave it and the raw reply. */
	void onComplete(String requestUrl, String jsonStr);

	void onCancelled();
}
