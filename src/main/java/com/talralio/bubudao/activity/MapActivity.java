/*
 * Shows a map with one marker at the point passed in the intent, lets the user refine the address
 * text, and on confirmation stores the address with its coordinates in a local SQLite table before
 * returning them to the caller. onCreate reads the lat, lng, address and type extras and opens a
 * writable database that the confirm listener captures. The confirm listener inserts a row only
 * when no row has the same location text, then finishes with result code 888 carrying "result",
 * "lat" and "lng".
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.baidu.mapapi.map.MapView;
import com.talralio.bubudao.R;
import com.talralio.bubudao.map.LocationBase;
import com.talralio.bubudao.sqlite.DBOpenHelper;

public class MapActivity extends BaseActivity {

	private MapView mpResult;
	private LocationBase locationBase;
	private EditText etDetail;
	private TextView tvAddress;
	private double lat, lng;
	private String address, type;

	private TextView topName, tvSure;
	private ImageView topBack;
	private EditText etLocationDetail;

	private void assignViews() {
		mpResult = (MapView) findViewById(R.id.mp_result);
		etDetail = (EditText) findViewById(R.id.et_detail);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		etLocationDetail = (EditText) findViewById(R.id.et_location_detail);
	}

	private DBOpenHelper openHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		assignViews();

		// The helper is kept in a field so onDestroy can close it.
		openHelper = new DBOpenHelper(MapActivity.this,
				"address.db");
		final SQLiteDatabase db = openHelper.getWritableDatabase();
		locationBase = new LocationBase(this, mpResult);

		locationBase.isMoveMark(true);

		// The defaults 36 and 103 apply only when the intent carries no "lat" or "lng" extra.
		lat = getIntent().getDoubleExtra("lat", 36);
		lng = getIntent().getDoubleExtra("lng", 103);
		address = getIntent().getStringExtra("address");
		type = getIntent().getStringExtra("type");

		// lat and lng are assigned only here, so the confirm step stores and returns exactly the
		// coordinates this screen received.
		locationBase.setOneLandMark(lat, lng, type);
		tvAddress.setText("当前地址:" + address);
		etDetail.setText(address);

		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("选择地址");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSure = (TextView) findViewById(R.id.tv_setting);
		tvSure.setText("确定");
		tvSure.setVisibility(View.VISIBLE);

		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two edit fields are joined with no separator, e.g. "Street 5" + "Room 2"
				// gives "Street 5Room 2"; this text is both the duplicate key and the returned
				// "result".
				address = etDetail.getText().toString()
						+ etLocationDetail.getText().toString();

				Cursor c = db.rawQuery(
						"select * from address where location= ?",
						new String[] { address });
				// Confirming the same text twice leaves the table unchanged; coordinates are
				// stored as text, e.g. 36.0 becomes "36.0".
				if (c.getCount() == 0) {
					db.execSQL("insert into address(location,lat,lng)values(?,?,?)",
							new Object[] { address, String.valueOf(lat),
									String.valueOf(lng) });
				}

				c.close();
				db.close();
				Intent intent = new Intent();
				intent.putExtra("result", etDetail.getText().toString()
						+ etLocationDetail.getText().toString());
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				// The top back button finishes without setResult, so only confirming gives the
				// caller result code 888.
				setResult(888, intent);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Leaving without confirming also closes the database opened in onCreate.
		openHelper.close();
		mpResult.onDestroy();
		super.onDestroy();
	}

}
