/*
 * Edits the user's profile: nickname, vehicle and head picture, prefilled from a USER passed in
 * the intent. A picture chosen from the camera or the gallery is cropped through
 * PictureController, and its image paths are kept until save. Saving either uploads those images
 * first and sends editInfo with the first returned URL, or sends editInfo at once with the current
 * values. Both models report to OnMessageResponse, which tells the replies apart by URL suffix; a
 * successful edit posts OnUpdateDataEvent and closes the screen. Vehicle choices come from a list
 * request made in onCreate.
 */
package com.talralio.bubudao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.adapter.PickerAdapter;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.PickerDialog;
import com.talralio.bubudao.dialog.SelectImageDialog;
import com.talralio.bubudao.dialog.UserInfoDialog;
import com.talralio.bubudao.entity.USER;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.model.FileUploadModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.utils.PictureController;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class MyDateActivity extends BaseActivity implements View.OnClickListener,
		BusinessResponse {

	private SelectImageDialog selectImageDialog;
	private PictureController pictureController;
	private Bitmap bitmap;
	/**
	 * onActivityResult routes by these codes; the camera and the gallery lead to the crop only
	 * when they return RESULT_OK.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册选择
	private static final int PHOTO_REQUEST_CUT = 3;// 剪切

	private LinearLayout llSetHead, llSetNickname, llSetPhone, llIdentity,
			llCredit, llTraffic;
	private RoundedWebImageView ivHead;
	private TextView tvNickname, tvPhne, tvIdentity, tvCredit, tvTraffic;
	private TextView topName, tvSave;
	private ImageView topBack;

	private FileUploadModel fileUploadModel;
	// 获取照片的url
	private List<String> imgUrls = new ArrayList<String>();
	// 获取网络照片的url(单个图片)
	private String uploadImg = "";
	// 获取网络缩略图的url(单个图片)
	private String uploadAndGetThumb = "";

	// 修改个人信息
	private String name = "";
	/**
	 * name, vehicle and phone are captured when save is pressed, because the upload reply that
	 * later calls editInfo needs them.
	 */
	private String vehicle = "";
	private String phone = "";
	private UserInfoDialog userInfoDialog;
	private UserInfoModel userInfoModel;
	private USER user;

	/**
	 * Empty until the vehicle list reply arrives, so the picker shows no rows before then.
	 */
	public List<String> vehicles = new ArrayList<String>();

	private void assignViews() {
		llSetHead = (LinearLayout) findViewById(R.id.ll_set_head);
		ivHead = (RoundedWebImageView) findViewById(R.id.iv_head);
		llSetNickname = (LinearLayout) findViewById(R.id.ll_set_nickname);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		llSetPhone = (LinearLayout) findViewById(R.id.ll_set_phone);
		tvPhne = (TextView) findViewById(R.id.tv_phne);
		llIdentity = (LinearLayout) findViewById(R.id.ll_identity);

		tvIdentity = (TextView) findViewById(R.id.tv_identity);
		llCredit = (LinearLayout) findViewById(R.id.ll_credit);
		tvCredit = (TextView) findViewById(R.id.tv_credit);
		llTraffic = (LinearLayout) findViewById(R.id.ll_traffic);
		tvTraffic = (TextView) findViewById(R.id.tv_traffic);

		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("我的资料");
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		tvSave = (TextView) findViewById(R.id.tv_setting);
		tvSave.setText("保存");
		tvSave.setVisibility(View.VISIBLE);

		pictureController = new PictureController(MyDateActivity.this);
		// Without a user extra, every label keeps its layout text, and save later sends whatever
		// those labels show.
		user = (USER) getIntent().getSerializableExtra("user");
		if (user != null) {
			tvNickname.setText(user.nickName);
			tvPhne.setText(user.phone);
			tvTraffic.setText(user.vehicle);
			tvCredit.setText(user.userIntegral);
			// Type "1" always shows the ordinary-user label; for other types the role label shows
			// only when applyStatus is "3", the courier label for type "2" and the merchant label
			// otherwise, and every other status shows the ordinary-user label.
			if ("1".equals(user.type)) {
				tvIdentity.setText("普通用户");
			} else if ("2".equals(user.type)) {
				if (user.applyStatus.equals("3")) {
					tvIdentity.setText("配送员");
				} else if ("4".equals(user.applyStatus)) {
					tvIdentity.setText("普通用户");
				} else {
					tvIdentity.setText("普通用户");
				}
			} else {
				if (user.applyStatus.equals("3")) {
					tvIdentity.setText("商家");
				} else if ("4".equals(user.applyStatus)) {
					tvIdentity.setText("普通用户");
				} else {
					tvIdentity.setText("普通用户");
				}
			}
			ivHead.setImageWithURL(this, user.pic);
		}
		// Both models report to this activity, so OnMessageResponse must tell their replies apart
		// by URL.
		fileUploadModel = new FileUploadModel(this);
		fileUploadModel.addResponseListener(this);
		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_date);
		assignViews();
		registerOnClik();
		userInfoModel.getVehicleList();
	}

	private void registerOnClik() {
		topBack.setOnClickListener(this);
		llIdentity.setOnClickListener(this);
		llCredit.setOnClickListener(this);
		llSetHead.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
		llTraffic.setOnClickListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		if (url.endsWith(ServerConfig.UPLOAD)) {
			// Only the first uploaded URL is used, for both the picture and its thumbnail; an
			// empty list sends no edit and leaves the screen open.
			if (fileUploadModel.urlList.size() > 0) {
				uploadImg = fileUploadModel.urlList.get(0);
				uploadAndGetThumb = fileUploadModel.urlList.get(0);
				userInfoModel.editInfo(name, phone, uploadImg,
						uploadAndGetThumb, vehicle);
			}
		} else if (url.endsWith(ServerConfig.GET_VEHICLE_LIST)) {
			// Shares the model's list rather than copying it, so the picker reads whatever the
			// model holds.
			vehicles = userInfoModel.vehicles;
		} else if (url.endsWith(ServerConfig.EDIT_INFO)) {
			// Posted before finish so other screens listening for it can reload the profile.
			EventBus.getDefault().post(new OnUpdateDataEvent());
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_credit:
			// The credit value is passed on as the text currently shown.
			startActivity(new Intent(this, CreditActivity.class).putExtra(
					"credit", tvCredit.getText().toString()));
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.ll_set_head:
			selectImageDialog = new SelectImageDialog(MyDateActivity.this,
					R.style.transparentFrameWindowStyle) {
				@Override
				public void takePhoto() {
					super.takePhoto();
					pictureController.startCamera();
					selectImageDialog.dismiss();
				};

				@Override
				public void uploadPhoto() {
					super.uploadPhoto();
					pictureController.startGallery();
					selectImageDialog.dismiss();
				};

			};
			selectImageDialog.show();
			break;
		case R.id.tv_nickname:
			userInfoDialog = new UserInfoDialog(this, R.style.dialog, "修改昵称") {
				@Override
				public void changUserName(String nickName) {
					super.changUserName(nickName);
					// The new nickname only changes the label; it reaches the server only when
					// save is pressed.
					tvNickname.setText(nickName);
					userInfoDialog.dismiss();
				}
			};
			userInfoDialog.show();
			break;
		case R.id.ll_identity:
			// The identity label text, not the raw user type, is what the next screen receives as
			// "type".
			startActivity(new Intent(this,MyIdentityActivity.class).putExtra("type",tvIdentity.getText().toString()));
			break;
		case R.id.ll_traffic:
			
			new PickerDialog(this, new PickerAdapter.ItemSelectListener() {
				
				@Override
				public void onItemSelected(int position) {
					// position indexes the same vehicles list that getCount and getText read;
					// choosing a vehicle only updates the label until save.
					tvTraffic.setText(vehicles.get(position).toString());
				}
				
				@Override
				public int getCount() {
					return vehicles.size();
				}
				
				@Override
				public String getText(int position) {
					return vehicles.get(position);
				}
			}).show();
			
			break;
		case R.id.tv_setting:
			name = tvNickname.getText().toString();
			phone = tvPhne.getText().toString();
			vehicle =tvTraffic.getText().toString();
			// With pending images, editInfo is deferred to the upload reply; imgUrls is cleared on
			// both paths, so saving again without a new crop sends editInfo directly with the URL
			// from the last upload, or empty strings if none.
			if (imgUrls.size() > 0) {
				fileUploadModel.upload(imgUrls);
			} else {
				userInfoModel.editInfo(name, phone, uploadImg, uploadAndGetThumb,
						vehicle);
			}
			imgUrls.clear();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
			pictureController.getIntentUriCrop(data);
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			pictureController.getFileUriCrop();
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// The previous bitmap is recycled once the new one has replaced it, so only one decoded
			// head image is kept, and a cancelled or failed crop leaves the shown one as it is.
			Bitmap crop = pictureController.getResultFromCrop(data);
			if (crop != null) {
				ivHead.setImageBitmap(crop);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = crop;
				// The controller's paths replace any earlier pending list, so the next save
				// uploads only the latest crop.
				imgUrls = pictureController.getImgUrls();
				System.out.println(imgUrls);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// When the folder is missing it is created; otherwise each entry directly inside it is
		// deleted, which also removes any images left from cropping.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"BuBudao");
		if (!dir.exists() && !dir.isDirectory()) {
			dir.mkdir();
		} else {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		super.onDestroy();
	}
}
