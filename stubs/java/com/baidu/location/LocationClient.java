/*
 * Stand-in for the Baidu location SDK (served by no registry): start() reports, on the main thread,
 * the position set by the system property baidu.location ("lat,lng", default a point in 成都) in
 * 成都市 (city code 75); with a scan span above 0 it reports again every span ms until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String[] p = System.getProperty("baidu.location", "30.6570,104.0660").split(",");
			BDLocation location = new BDLocation();
			location.latitude = Double.parseDouble(p[0].trim());
			location.longitude = Double.parseDouble(p[1].trim());
			location.radius = 30;
			location.city = "成都市";
			location.cityCode = "75";
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Each call reports at once; the repeating reports run once however often start() is called. */
	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
