/*
 * Stand-in for androidquery's AQuery (served by no registry): sends a call for real over HTTP on a
 * worker thread and hands the answer to the callback on the main thread. A call with params is a
 * UTF-8 form POST, a File among them makes it multipart, and a call without params is a GET.
 * A dialog given to progress() is shown for the next call and dismissed when it ends.
 */
package com.external.androidquery;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AQuery {
	private static final String BOUNDARY = "*****";
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected Context context;
	private Object progress;

	public AQuery(Context context) {
		this.context = context;
	}

	public AQuery progress(Object progress) {
		this.progress = progress;
		return this;
	}

	/** The address a relative call url is sent to; subclasses give the server's base. */
	protected String absolute(String url) {
		return url;
	}

	public <T> AQuery ajax(final AjaxCallback<T> cb) {
		// Only a Dialog given to progress() is shown and then dismissed; any other progress
		// object, such as a ProgressBar view, is dropped in this stub, unlike androidquery, which
		// also shows and hides progress views.
		final Dialog dialog = progress instanceof Dialog ? (Dialog) progress : null;
		progress = null;
		if (dialog != null) {
			try {
				dialog.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		final String url = absolute(cb.getUrl());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jo = null;
				AjaxStatus status;
				try {
					HttpURLConnection conn = send(url, cb.getParams(), cb.getCookies());
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
					status = new AjaxStatus(code, conn.getResponseMessage());
					if (code >= 200 && code < 300) {
						try {
							// The body is always parsed as a JSONObject, whatever type the
							// callback set, unlike androidquery, which converts the answer to the
							// requested type such as String, JSONArray or byte[], so here every
							// callback receives a JSONObject or null.
							jo = new JSONObject(body);
						} catch (Exception e) {
							jo = null;
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					status = new AjaxStatus(AjaxStatus.NETWORK_ERROR, String.valueOf(e.getMessage()));
				}
				final JSONObject result = jo;
				final AjaxStatus done = status;
				MAIN.post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						cb.callback(url, (T) result, done);
					}
				});
			}
		});
		return this;
	}

	private static HttpURLConnection send(String url, Map<String, ?> params, Map<String, String> cookies)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (!cookies.isEmpty()) {
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				cookie.append(e.getKey()).append('=').append(e.getValue());
			}
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		if (params == null) {
			conn.setRequestMethod("GET");
			return conn;
		}
		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= value instanceof File;
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			for (Map.Entry<String, ?> e : params.entrySet()) {
				Object value = e.getValue();
				if (value == null) {
					continue;
				}
				StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
				if (value instanceof File) {
					head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n");
					head.append("Content-Type: application/octet-stream\r\n\r\n");
					body.write(head.toString().getBytes(StandardCharsets.UTF_8));
					FileInputStream in = new FileInputStream((File) value);
					body.write(readAll(in));
				} else {
					head.append("\r\n\r\n").append(value);
					body.write(head.toString().getBytes(StandardCharsets.UTF_8));
				}
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
			}
			body.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		return conn;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
