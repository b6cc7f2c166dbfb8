/*
 * Shows the device's pictures from MediaStore in a grid, newest first, and records picks in the
 * shared AndroidImagePicker instead of in a result Intent. onCreate copies the picker's mode and
 * camera flag, fills images once through loadImages, then attaches GridAdapter. onItemClick and
 * onActivityResult change the picker's selection and close the screen. A single-mode tap finishes
 * at once. Multi-mode taps toggle the selection, and only the done button finishes.
 */
package com.talralio.bubudao.ImagePicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.ImagePresenter;
import com.pizidea.imagepicker.UilImagePresenter;
import com.pizidea.imagepicker.bean.ImageItem;
import com.talralio.bubudao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's picture grid over the shared AndroidImagePicker: the device's pictures, newest first,
 * with an optional camera tile. A single pick (or the camera, or "完成" in multi mode) leaves the
 * choice in the picker's selection and returns RESULT_OK.
 */
public class ImagesGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the camera started through picker.takePicture; onActivityResult reacts only
	 * to this code.
	 */
	private static final int REQ_CAMERA = 1431;
	private AndroidImagePicker picker;
	private ImagePresenter presenter = new UilImagePresenter();
	/**
	 * Filled once in onCreate and never reloaded, so pictures added while this screen is open
	 * don't appear.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Both are copied from the picker in onCreate; the adapter and the click handler read these
	 * copies rather than the picker.
	 */
	private boolean showCamera, multi;
	/**
	 * Pixel size handed to the presenter for each thumbnail.
	 */
	private int size;
	private GridAdapter adapter = new GridAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_grid);
		picker = AndroidImagePicker.getInstance();
		// Select mode 1 counts as multi-select; any other value behaves as a single pick.
		multi = picker.getSelectMode() == 1;
		showCamera = picker.isShouldShowCamera();
		// Callers read getSelectedImages().get(0) in single mode, so an earlier pick must go.
		if (!multi) {
			picker.clearSelectedImages();
		}
		// A third of the screen width; for example, a 1080 px wide screen gives 360.
		size = getResources().getDisplayMetrics().widthPixels / 3;

		((TextView) findViewById(R.id.top_name)).setText("选择图片");
		View topBack = findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// tv_setting in the title bar serves as the done button; single mode hides it because a
		// tap already finishes.
		TextView tvDone = (TextView) findViewById(R.id.tv_setting);
		if (multi) {
			tvDone.setText("完成");
			tvDone.setVisibility(View.VISIBLE);
			tvDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					complete();
				}
			});
		} else {
			tvDone.setVisibility(View.GONE);
		}

		// Images are loaded before the adapter is attached, so the first layout already has the
		// full count.
		loadImages();
		GridView gvImages = (GridView) findViewById(R.id.gv_images);
		gvImages.setAdapter(adapter);
		gvImages.setOnItemClickListener(this);
	}

	/**
	 * Reads path, display name and date added, newest first; the order of the columns array fixes
	 * the indexes 0, 1 and 2 read below. A null cursor leaves the list empty, so the grid shows at
	 * most the camera tile.
	 */
	private void loadImages() {
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			images.add(new ImageItem(c.getString(0), c.getString(1), c.getLong(2)));
		}
		c.close();
	}

	/**
	 * The picker is notified before RESULT_OK goes back to the caller.
	 */
	private void complete() {
		picker.notifyOnImagePickComplete();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the camera tile is shown, position 0 is the camera and never reaches getItem, which
		// would ask for index -1.
		if (showCamera && position == 0) {
			picker.takePicture(this, REQ_CAMERA);
			return;
		}
		ImageItem item = adapter.getItem(position);
		if (!multi) {
			picker.addSelectedImageItem(item);
			complete();
		} else {
			// Multi mode toggles: a selected item is removed, otherwise it is added; the redraw
			// updates the dimming and the check mark.
			if (picker.isSelect(item)) {
				picker.deleteSelectedImageItem(item);
			} else {
				picker.addSelectedImageItem(item);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the grid open and the selection unchanged.
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			String path = picker.getCurrentPhotoPath();
			// The photo is added from the path the picker gave the camera, named after the file
			// and stamped with the current time; the screen then closes like a finished pick.
			picker.addSelectedImageItem(new ImageItem(path, new File(path).getName(), System.currentTimeMillis()));
			picker.notifyPictureTaken();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Adapter over images, shifted by one slot when the camera tile is shown.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public ImageItem getItem(int position) {
			// Maps a grid position to a list index: with the camera tile, position 1 is images[0].
			return images.get(showCamera ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so both branches below reset scale type, alpha and the check mark;
			// otherwise a recycled cell could keep the camera or the selected look.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_images_grid, parent, false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			View ivCheck = convertView.findViewById(R.id.iv_check);
			if (showCamera && position == 0) {
				ivImage.setScaleType(ImageView.ScaleType.CENTER);
				ivImage.setImageResource(android.R.drawable.ic_menu_camera);
				ivImage.setAlpha(1f);
				ivCheck.setVisibility(View.GONE);
			} else {
				ImageItem item = getItem(position);
				ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				presenter.onPresentImage(ivImage, item.path, size);
				// Only multi mode marks selections; single-mode cells always draw at full opacity
				// with no check.
				boolean selected = multi && picker.isSelect(item);
				ivImage.setAlpha(selected ? 0.6f : 1f);
				ivCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
