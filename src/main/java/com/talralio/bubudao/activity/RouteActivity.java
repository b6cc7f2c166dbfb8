/*
 * Shows a map with markers for the sender, the receiver and, when known, the user's own stored
 * position, plus the user's distance to each of them. initView reads coordinates and a type flag
 * from the intent's "data" bundle and the last position from the "userLatLng" preferences. It then
 * adds the markers through one LocationBase bound to the map view and finally calls satrtMarkShow.
 * The type flag chooses the icons and the two role labels.
 */
package com.talralio.bubudao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.baidu.mapapi.map.MapView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.map.LocationBase;

import java.text.DecimalFormat;

public class RouteActivity extends BaseActivity {
	private ImageView back;
	private TextView titileTop;
	private String title = "查看路线";
	private MapView mapView;
	private LocationBase locationBase;
	private TextView distanceOne;
	private TextView distanceTwo;
	private TextView tvJi;
	private TextView tvSong;
	Double currentLng;
	Double currentLat;
	/**
	 * From the bundle's "type"; 1 gives one icon and label set, and any other value (0 when the
	 * key is absent) gives the other. Every marker setter reads it, so it must be assigned before
	 * any of them runs.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Forwards the destroy to the map view before the activity itself is torn down.
		mapView.onDestroy();
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titileTop = (TextView) findViewById(R.id.top_name);
		titileTop.setText(title);
		mapView = (MapView) findViewById(R.id.mv_route);
		distanceOne = (TextView) findViewById(R.id.tv_one);
		distanceTwo = (TextView) findViewById(R.id.tv_two);
		tvJi = (TextView) findViewById(R.id.tv_ji);
		tvSong = (TextView) findViewById(R.id.tv_song);
		locationBase = new LocationBase(RouteActivity.this, mapView);
		SharedPreferences sharePreferences = getSharedPreferences("userLatLng",
				Context.MODE_PRIVATE);
		String lat = sharePreferences.getString("lat", "");
		String lng = sharePreferences.getString("lng", "");
		// The intent must carry this bundle; missing coordinate keys read as 0.0.
		Bundle bundle = getIntent().getBundleExtra("data");
		double senderLat = bundle.getDouble("senderLat");
		double senderLng = bundle.getDouble("senderLng");
		double receiverLat = bundle.getDouble("receiverLat");
		double receiverLng = bundle.getDouble("receiverLng");
		type = bundle.getInt("type");
		// Empty strings, the default when nothing is stored, skip the own marker and leave both
		// distance labels unset; a stored value that is not a number makes parseDouble throw.
		if (!"".equals(lat) && !"".equals(lng)) {
			currentLat = Double.parseDouble(lat);
			currentLng = Double.parseDouble(lng);
			setMineMark(currentLat, currentLng);
			// Each getDistance result is divided by 1000 and shown with at most two decimals, so
			// 1234.5 becomes 1.2345 and displays as 1.23.
			DecimalFormat df = new DecimalFormat("#.##");
			// 我与寄件人距离
			double senderDistance = locationBase.getDistance(senderLat, senderLng,
					currentLat, currentLng) / 1000;
			// 我与收件人距离

			double receiverDistance = locationBase.getDistance(receiverLat, receiverLng,
					currentLat, currentLng) / 1000;
			distanceOne.setText(df.format(senderDistance) + "公里");
			distanceTwo.setText(df.format(receiverDistance) + "公里");
		}

		if (type == 1) {
			tvJi.setText("我");
			tvSong.setText("配");
		} else {
			tvJi.setText("寄");
			tvSong.setText("我");
		}
		setSenderMark(senderLat, senderLng);
		setReceiverMark(receiverLat, receiverLng);
		// Called only after all markers are set.
		locationBase.satrtMarkShow();
	}

	// 设置寄件人标记
	private void setSenderMark(Double lat, Double lng) {
		if (type == 1) {
			locationBase.setMark(lat, lng, R.mipmap.map_icon_wo);
		} else {
			locationBase.setMark(lat, lng, R.mipmap.map_icon_ji);
		}
	}

	// 设置收件人标记
	private void setReceiverMark(Double lat, Double lng) {
		// The receiver icon is the same for both types.
		locationBase.setMark(lat, lng, R.mipmap.map_icon_shou);
	}

	private void setMineMark(Double lat, Double lng) {
		if (type == 1) {
			locationBase.setMark(lat, lng, R.mipmap.map_icon_position_pei);
		} else {
			locationBase.setMark(lat, lng, R.mipmap.map_icon_wo);
		}
	}

}
