/*
 * Uploads a batch of local images in one request. upload() decodes each path, shrinks the bitmap
 * with BitMapUtil, picks a JPEG quality from the bitmap's byte size and writes it to a new file.
 * It then puts that File into the request parameters under the list index. The request carries the
 * PHPSESSID cookie that LoginModel saves under "cookie" in the "userinfo" preferences. A
 * non-cancelable progress dialog covers the screen until the reply arrives, and only a success
 * code refills urlList and notifies listeners, so callers read urlList in their response handler.
 */
package com.talralio.bubudao.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.ErrorCodeConst;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.utils.BitMapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compresses local images to JPEG in the "BuBudao" folder on external storage and posts them in
 * one request. The URLs the server returns for them replace those in urlList.
 */
public class FileUploadModel extends BaseModel {
	public Context context;
	/**
	 * Filled only in the success branch of the upload callback, so a failed upload leaves the
	 * previous URLs in place.
	 */
	public List<String> urlList = new ArrayList<String>();
	private SharedPreferences shared;

	public FileUploadModel(Context context) {
		super(context);
		// This is the same preference file that LoginModel writes the session cookie to.
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public void upload(List<String> suffixUrlList) {
		String url = ServerConfig.UPLOAD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, whatever the status code turns out to be.
				FileUploadModel.this.callback(url, jo, status);
				try {
					String code = getRespondStatus(jo).code;
					if (ErrorCodeConst.ResponseSucceed.equals(code)) {
						JSONArray jsonArray = jo.optJSONArray("data");
						// urlList holds the URLs of this upload only, in the order of the files.
						urlList.clear();
						// An absent or empty data array leaves urlList empty, yet listeners are
						// still notified below.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++)
								urlList.add(jsonArray.getString(i));
						}
						
						OnMessageResponse(url, jo, status);
					} else {
						Toast.makeText(mContext,"图片上传失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		// Empty when no login has stored a cookie; the request is sent anyway.
		String cookie = shared.getString("cookie", "");

		File dirPath = new File(Environment.getExternalStorageDirectory(),
				"BuBudao");
		if (!dirPath.exists() && !dirPath.isDirectory()) {
			dirPath.mkdir();
		}

		// A null or empty list still sends the request, just with no file parameters.
		if (suffixUrlList != null && suffixUrlList.size() > 0) {
			for (int i = 0; i < suffixUrlList.size(); i++) {
				String fileUrl = suffixUrlList.get(i);
				try {
					String sdStatus = Environment.getExternalStorageState();
					// When storage is not mounted, no parameter is added for index i, so the keys
					// sent can have gaps.
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						// Each compressed copy is named by the current time in milliseconds and its place
						// in the list.
						File path = new File(
								Environment.getExternalStorageDirectory(),
								"BuBudao"
										+ File.separator
										+ new Date().getTime() + "_" + i + ".jpg");
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(path);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
						bitmap = BitMapUtil.changeBitmapSize(bitmap);
						
						// Bitmap memory in bytes. The API level decides which accessor is
						// available, and the last branch computes it from row stride times height.
						int bitmapSize = 0;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
							bitmapSize = bitmap.getAllocationByteCount();
						}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
							bitmapSize = bitmap.getByteCount();
						}else{
							bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
						}
						
						// Lower JPEG quality for larger bitmaps (size in KB)
						int size = (int)(0.001f * bitmapSize);
						// Quality falls linearly from 100 at size 200 to 20 at size 1000. For
						// example, 500,000 bytes gives size 500 and quality 120 - 50 = 70,
						// 5,000,000 bytes gives 5000 and quality 20, and 150,000 bytes keeps 100.
						int compress = 100;
						if(size > 1000){
							compress = 20;
						}else if(size > 200){
							compress = (int)(-0.1f * size + 120);
						}
						bitmap.compress(Bitmap.CompressFormat.JPEG, compress, fOut);

						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}

						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Keys are the list index as text ("0", "1" and so on), matching the file
						// order, and the value is the File object rather than a path string.
						params.put(i + "", path);
					}

				} catch (Exception e) {
					// Any failure while compressing sends an empty string under that index, so the
					// key is still present.
					params.put(i + "", "");
					e.printStackTrace();
				}

			}
		}

		final ProgressDialog progressdialog = new ProgressDialog(mContext);
		progressdialog.setMessage("请稍后");
		// Not cancelable, so the dialog stays until AQuery dismisses it when the request finishes.
		progressdialog.setCancelable(false);
		cb.url(url).params(params).type(JSONObject.class)
				.cookie("PHPSESSID", cookie);
		aq.progress(progressdialog).ajax(cb);
	}
}
