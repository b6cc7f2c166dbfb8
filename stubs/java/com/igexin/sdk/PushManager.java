/*
 * Stand-in for the Getui push SDK (served by no registry). initialize() makes a client id once
 * (kept in prefs "getui") and hands it to the app as the broadcast "com.igexin.sdk.action.MESSAGE"
 * (to the app's package) with int "action" = 10002 and String "clientid". While push is on (prefs
 * "getui" key "on", default true) a worker thread polls GET <system property getui.server>
 * /getui/pull?cid=<cid> every second (no polling when the property is unset); each string of the
 * reply's "payloads" array is sent, from the main thread, as the same broadcast with int "action" =
 * 10001, byte[] "payload" (UTF-8), String "taskid" and String "messageid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.MESSAGE";
	private static PushManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String cid;
	private volatile Thread poller;
	private int sent;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("getui", Context.MODE_PRIVATE);
	}

	public void initialize(Context ctx) {
		context = ctx.getApplicationContext();
		cid = prefs(ctx).getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs(ctx).edit().putString("cid", cid).commit();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
				intent.putExtra("action", 10002);
				intent.putExtra("clientid", cid);
				context.sendBroadcast(intent);
			}
		});
		if (isPushTurnedOn(ctx)) {
			startPolling();
		}
	}

	public boolean isPushTurnedOn(Context ctx) {
		return prefs(ctx).getBoolean("on", true);
	}

	public void turnOnPush(Context ctx) {
		prefs(ctx).edit().putBoolean("on", true).commit();
		startPolling();
	}

	public void turnOffPush(Context ctx) {
		prefs(ctx).edit().putBoolean("on", false).commit();
		stopService(ctx);
	}

	public synchronized void stopService(Context ctx) {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public boolean sendFeedbackMessage(Context ctx, String taskid, String messageid, int actionid) {
		return taskid != null && messageid != null;
	}

	private synchronized void startPolling() {
		final String server = System.getProperty("getui.server");
		if (poller != null || cid == null || server == null || server.length() == 0) {
			return;
		}
		poller = new Thread("getui-poll") {
			@Override
			public void run() {
				while (poller == this) {
					try {
						Thread.sleep(1000);
						JSONArray payloads = new JSONObject(get(server + "/getui/pull?cid=" + URLEncoder.encode(cid, "UTF-8")))
								.optJSONArray("payloads");
						for (int i = 0; payloads != null && i < payloads.length(); i++) {
							deliver(payloads.getString(i));
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// server away or reply unreadable: try again next second
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private void deliver(final String payload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isPushTurnedOn(context)) {
					return;
				}
				sent++;
				Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
				intent.putExtra("action", 10001);
				intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
				intent.putExtra("taskid", "task" + sent);
				intent.putExtra("messageid", cid + "-" + sent);
				context.sendBroadcast(intent);
			}
		});
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
