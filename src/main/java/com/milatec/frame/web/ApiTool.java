/*
 * getApi and postApi both go through send, which calls onStarted on the caller's thread, runs the
 * blocking request on a new daemon thread, then posts one Runnable with the outcome to the main
 * looper. request builds the URL and body from the RequestParams lists, whose entries are name and
 * value pairs, and picks a url-encoded form or a multipart body by whether any body value is a
 * File. Any exception, including one from parsing the reply, becomes onException.
 */
package com.milatec.frame.web;

import android.os.Handler;
import android.os.Looper;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends one request with HttpURLConnection on its own thread and reports on the main thread:
 * a reply whose flag is "success" to onComplete(url, reply), any other reply to onError(its
 * top-level fields), and a failed connection or an HTTP status other than 200 to onException.
 */
public class ApiTool {

	private static final String CHARSET = "UTF-8";

	/** GET with the query parameters (and any body parameters) in the URL. */
	public void getApi(String url, RequestParams params, ApiListener l) {
		send(false, url, params, l);
	}

	/** POST: a form, or multipart when a File parameter is present. */
	public void postApi(String url, RequestParams params, ApiListener l) {
		send(true, url, params, l);
	}

	private void send(final boolean post, final String url, final RequestParams params, final ApiListener l) {
		// The handler is bound to the main looper rather than to the calling thread, so reports
		// reach the main thread even when send is called from a worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		l.onStarted();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable report;
				try {
					final String reply = request(post, url, params);
					final Map<String, String> map = JSONUtils.parseKeyAndValueToMap(reply);
					report = new Runnable() {
						@Override
						public void run() {
							// A missing flag counts as an error; onComplete gets the raw reply
							// text, not the parsed map.
							if ("success".equals(map.get("flag"))) {
								l.onComplete(url, reply);
							} else {
								l.onError(map);
							}
						}
					};
				} catch (final Exception e) {
					report = new Runnable() {
						@Override
						public void run() {
							l.onException(e);
						}
					};
				}
				handler.post(report);
			}
		});
		// As a daemon the thread does not keep the JVM alive; nothing here calls onCancelled.
		thread.setDaemon(true);
		thread.start();
	}

	private static String request(boolean post, String url, RequestParams params) throws IOException {
		List<Object[]> query = params.getQueryStringParams();
		List<Object[]> body = params.getBodyParams();
		// For GET the body parameters join the query after the query parameters; for POST only the
		// query parameters go in the URL. Example: GET with query a=1 and body b=2 on "/x?k=v"
		// becomes "/x?k=v&a=1&b=2".
		String queryString = post ? form(query) : form(concat(query, body));
		HttpURLConnection conn = (HttpURLConnection) new URL(queryString.isEmpty() ? url
				: url + (url.contains("?") ? "&" : "?") + queryString).openConnection();
		try {
			// Connecting may take up to 15 s and each read may wait up to 30 s; a timeout throws
			// and ends in onException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] data;
				if (hasFile(body)) {
					String boundary = "----ApiTool" + System.nanoTime();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					data = multipart(body, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					data = form(body).getBytes(CHARSET);
				}
				// The body is built whole in memory first, so its exact length is known and sent
				// as Content-Length without chunking.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status but 200, even another 2xx, throws, so its body is never read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			return new String(readAll(conn.getInputStream()), CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	private static List<Object[]> concat(List<Object[]> a, List<Object[]> b) {
		List<Object[]> all = new ArrayList<Object[]>(a);
		all.addAll(b);
		return all;
	}

	private static boolean hasFile(List<Object[]> params) {
		for (Object[] p : params) {
			if (p[1] instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** name=value&... URL-encoded in UTF-8; a null value is sent empty. */
	private static String form(List<Object[]> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// The cast requires each name to be a String; values go through toString, so an
			// Integer 5 is sent as 5.
			sb.append(URLEncoder.encode((String) p[0], CHARSET)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1].toString(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(List<Object[]> params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : params) {
			// Each part is --boundary, its headers, a blank line, the value, then CRLF; the
			// closing line adds -- after the boundary.
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				out.write(readAll(new FileInputStream(file)));
			} else {
				head.append("\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				if (p[1] != null) {
					out.write(p[1].toString().getBytes(CHARSET));
				}
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, ending the loop; the finally closes the stream on
			// success and on failure alike.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
