/*
 * Stand-in for the pizidea image picker library (served by no registry): decodes the local file at path, at
 * once, downsampled by powers of two while both sides stay at least max(size, 100) px, and sets it
 * on the view; a missing or unreadable file leaves the view as it is.
 */
package com.pizidea.imagepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class UilImagePresenter implements ImagePresenter {
	@Override
	public void onPresentImage(ImageView imageView, String path, int size) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		int target = Math.max(size, 100);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= target && options.outHeight / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
