/*
 * Stand-in for the pizidea image picker library (served by no registry): the shared state of a picking
 * session (mode, camera button, selected pictures, listeners) and the camera call. The grid
 * screen itself is the app's own ImagePicker.ImagesGridActivity.
 */
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A lazily made singleton holds one picking session's state: pictures count as the same when their
 * paths are equal (two null paths included), so adding a repeat is skipped and deleting drops
 * every match. Each listener is added once, and each notify walks a copy of its list, so a
 * listener may remove itself while being called; every pick listener gets its own fresh copy of
 * the selection.
 */
public class AndroidImagePicker {
	private static AndroidImagePicker instance;
	private int selectMode;
	private boolean shouldShowCamera;
	private String currentPhotoPath;
	private final List<ImageItem> selected = new ArrayList<ImageItem>();
	private final List<OnImagePickCompleteListener> pickListeners = new ArrayList<OnImagePickCompleteListener>();
	private final List<OnPictureTakeCompleteListener> takeListeners = new ArrayList<OnPictureTakeCompleteListener>();

	public interface OnImagePickCompleteListener {
		void onImagePickComplete(List<ImageItem> items);
	}

	public interface OnPictureTakeCompleteListener {
		void onPictureTakeComplete(String picturePath);
	}

	public static synchronized AndroidImagePicker getInstance() {
		if (instance == null) {
			instance = new AndroidImagePicker();
		}
		return instance;
	}

	/** 0 single, 1 multiple. */
	public void setSelectMode(int mode) {
		selectMode = mode;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public void setShouldShowCamera(boolean show) {
		shouldShowCamera = show;
	}

	public boolean isShouldShowCamera() {
		return shouldShowCamera;
	}

	/** A new list each call. */
	public List<ImageItem> getSelectedImages() {
		return new ArrayList<ImageItem>(selected);
	}

	public void clearSelectedImages() {
		selected.clear();
	}

	public void addSelectedImageItem(ImageItem item) {
		if (!isSelect(item)) {
			selected.add(item);
		}
	}

	public void deleteSelectedImageItem(ImageItem item) {
		for (int i = selected.size() - 1; i >= 0; i--) {
			if (samePath(selected.get(i), item)) {
				selected.remove(i);
			}
		}
	}

	public boolean isSelect(ImageItem item) {
		for (ImageItem i : selected) {
			if (samePath(i, item)) {
				return true;
			}
		}
		return false;
	}

	private static boolean samePath(ImageItem a, ImageItem b) {
		return a.path == null ? b.path == null : a.path.equals(b.path);
	}

	public void setOnImagePickCompleteListener(OnImagePickCompleteListener l) {
		if (!pickListeners.contains(l)) {
			pickListeners.add(l);
		}
	}

	public void deleteOnImagePickCompleteListener(OnImagePickCompleteListener l) {
		pickListeners.remove(l);
	}

	public void setOnPictureTakeCompleteListener(OnPictureTakeCompleteListener l) {
		if (!takeListeners.contains(l)) {
			takeListeners.add(l);
		}
	}

	public void deleteOnPictureTakeCompleteListener(OnPictureTakeCompleteListener l) {
		takeListeners.remove(l);
	}

	public void notifyOnImagePickComplete() {
		for (OnImagePickCompleteListener l : new ArrayList<OnImagePickCompleteListener>(pickListeners)) {
			l.onImagePickComplete(getSelectedImages());
		}
	}

	/**
	 * Starts the camera app for result, writing to a new file (named by time) under the app's
	 * external files dir, or external storage "BuBudao"; a toast says so when no camera app answers.
	 */
	public void takePicture(Activity act, int requestCode) {
		File dir = act.getExternalFilesDir(null);
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "BuBudao");
		}
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		currentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			act.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			Toast.makeText(act, "没有可用的相机", Toast.LENGTH_SHORT).show();
		}
	}

	public String getCurrentPhotoPath() {
		return currentPhotoPath;
	}

	public void notifyPictureTaken() {
		for (OnPictureTakeCompleteListener l : new ArrayList<OnPictureTakeCompleteListener>(takeListeners)) {
			l.onPictureTakeComplete(currentPhotoPath);
		}
	}
}
