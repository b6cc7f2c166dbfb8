/*
 * Drives image capture through activity results: startCamera or startGallery launches an app, then
 * the caller's onActivityResult calls getFileUriCrop or getIntentUriCrop, which open the crop
 * screen. The crop result then goes to getResultFromCrop, which saves the bitmap. cameraFile links
 * startCamera to getFileUriCrop, so both must run on the same instance, and imgUrls holds the path
 * of the last successful save.
 */
package com.talralio.bubudao.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照 / 相册选图 / 裁剪，并把结果图保存到外部存储 BuBudao 目录。
 * 请求码：拍照 1，相册 2，裁剪 3；结果由调用的 Activity 的 onActivityResult 交回这里。
 */
public class PictureController {

	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	private Activity activity;
	/** 拍照输出的文件 */
	private File cameraFile;
	/** 最近一次保存的图片路径（调用方取第 0 个上传和预览，所以只保留最新一张） */
	private List<String> imgUrls = new ArrayList<String>();

	public PictureController(Activity activity) {
		this.activity = activity;
	}

	private File getDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "BuBudao");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public void startCamera() {
		// The camera writes straight into this file, so its existence afterwards is the sign that
		// a photo was taken.
		cameraFile = new File(getDir(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		start(intent, PHOTO_REQUEST_CAMERA);
	}

	public void startGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, PHOTO_REQUEST_GALLERY);
	}

	/** 裁剪相册选中的图片；取消选择时 data 为空，什么都不做 */
	public void getIntentUriCrop(Intent data) {
		if (data != null && data.getData() != null) {
			crop(data.getData());
		}
	}

	/** 裁剪刚拍的照片；没有拍成时什么都不做 */
	public void getFileUriCrop() {
		if (cameraFile != null && cameraFile.exists()) {
			crop(Uri.fromFile(cameraFile));
		}
	}

	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// return-data makes the crop screen put the 250×250 square bitmap into the "data" extra
		// that getResultFromCrop reads.
		intent.putExtra("return-data", true);
		start(intent, PHOTO_REQUEST_CUT);
	}

	private void start(Intent intent, int requestCode) {
		try {
			// If no app handles the intent, nothing starts and no result ever comes back for this
			// request code.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 取出裁剪结果（"data" 里的位图）并保存；没有结果时返回 null */
	public Bitmap getResultFromCrop(Intent data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = data.getParcelableExtra("data");
		if (bitmap != null) {
			saveImg(bitmap);
		}
		return bitmap;
	}

	/** 以时间命名保存为 JPEG，记下路径 */
	public void saveImg(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(getDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The list is cleared only after the file has been written and closed, so a failed
			// save keeps the previous path.
			imgUrls.clear();
			imgUrls.add(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<String> getImgUrls() {
		// Returns the live list, not a copy.
		return imgUrls;
	}
}
