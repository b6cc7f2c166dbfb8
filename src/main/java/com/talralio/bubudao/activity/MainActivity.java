/*
 * The app's home screen, showing order counts, today's finished orders and income, weather and
 * location, with a left sliding menu that leads to the other screens. onCreate starts the
 * order-dialog service, initializes push, builds the views, starts location and registers local
 * broadcast receivers and EventBus handlers, and onDestroy undoes these. Home data comes from
 * UserInfoModel: a cached copy is shown first, then each getInfo response reaches
 * OnMessageResponse, which refills the views and stores balances and the invite code in the
 * "userinfo" preferences. Location fixes, new messages, forced logout and refresh requests arrive
 * as EventBus events handled on the main thread.
 */
package com.talralio.bubudao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.BeeFramework.view.WebImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talralio.bubudao.BuBuDaoAPP;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.NEWS;
import com.talralio.bubudao.entity.USER;
import com.talralio.bubudao.event.OnClearNewsEvent;
import com.talralio.bubudao.event.OnExitEven;
import com.talralio.bubudao.event.OnLocationEvent;
import com.talralio.bubudao.event.OnReceiveNewsEvent;
import com.talralio.bubudao.event.OnUpdateDataEvent;
import com.talralio.bubudao.map.LocationBase;
import com.talralio.bubudao.model.LoginModel;
import com.talralio.bubudao.model.MessageModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.service.ShowOrderDialogService;
import com.talralio.bubudao.sqlite.DBOpenHelper;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a response listener on UserInfoModel, so results of its requests come back through
 * OnMessageResponse.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		BusinessResponse {

	private RoundedWebImageView ivHead;
	private ImageView ivUserInfo;
	private LinearLayout llSend, llMySend, llMyCase, llMyGet, llMyWallet,
			llInvitation, llMyMsg, llSetting, llQuestion, llGuid;
	/**
	 * Some of these views live in the activity layout and are found in assignViews, while the rest
	 * live in the sliding menu and are found in setLeftBar, so each must be looked up in the
	 * matching method.
	 */
	private TextView tvNews, myReceive, mySend, topName, tvNickName,
			tvAuthentication, btnLocation, tvTemperature, tvDate, tvLocation,
			textView, tvWei, tvDan, tvToday, tvTodayNum, tvIncomeNum,
			tvTodayIncome, tvGet;
	private WebImageView weather;
	private SlidingMenu userInfoMenu;
	private LoginModel loginModel;
	private UserInfoModel userInfoModel;
	private MessageModel messageModel;
	/**
	 * Action name for the local broadcast that carries a push client id to register through
	 * LoginModel.
	 */
	private static final String BroadcastAddCid = "BroadcastAddCid";
	/**
	 * Public so that other code can send this local broadcast when the push setting changes.
	 */
	public static final String BroadcastPushStyle = "BroadcastPushStyle";
	private ProgressDialog dialog;
	/**
	 * Only the first location event triggers a home-data request with the fresh coordinates.
	 */
	private boolean isFirst = true;
	private SharedPreferences sharePreferences; // 存储经纬度的
	/**
	 * The "userinfo" preferences: applyStatus is read here, and balances and the invite code are
	 * written after each home-data response.
	 */
	private SharedPreferences shared;
	private LocationBase locationBase;
	private String applyStatus;
	/**
	 * Null until the cache or a server response supplies it, which is why the click handlers check
	 * it before use.
	 */
	private USER user;
	private DBOpenHelper openHelper;

	/**
	 * 更新个推的接收器
	 */
	BroadcastReceiver mUpdatePushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The push setting action travels in the "action" extra.
			String action = intent.getStringExtra("action");
			updateNotifyService(action);
		}
	};

	/**
	 * 添加 cid 的 接收者
	 */
	BroadcastReceiver mAddCidRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The client id is also carried in the "action" extra, not in an extra of its own.
			String cid = intent.getStringExtra("action");
			addCid(cid);
		}
	};

	/**
	 * 添加cid
	 */
	private void addCid(String cid) {
		// A null or empty id is dropped without any request.
		if (cid != null && cid.length() > 0) {
			loginModel.addCid(cid);
		}
	}

	/**
	 * 根据设置开启或关闭个推推送
	 */
	private void updateNotifyService(String action) {
		PushManager pushManager = PushManager.getInstance();
		// Any action other than PUSH_NOTIFY_ACTION is ignored. Push is switched only when its
		// current state differs from the stored preference.
		if (BaseActivity.PUSH_NOTIFY_ACTION.equals(action)) {
			boolean needPush = AccountInfo.getNeedPush(this);
			if (needPush) {
				if (!pushManager.isPushTurnedOn(getApplicationContext())) {
					System.out.println("is turnon......");
					pushManager.turnOnPush(getApplicationContext());
				}
			} else {
				if (pushManager.isPushTurnedOn(getApplicationContext())) {
					System.out.println("is turnoff......");
					pushManager.turnOffPush(getApplicationContext());
				}
			}
		}
	}

	/**
	 * 绑定组件
	 */
	private void assignViews() {
		tvTemperature = (TextView) findViewById(R.id.tv_temperature);
		tvDate = (TextView) findViewById(R.id.tv_date);
		textView = (TextView) findViewById(R.id.textView);
		tvToday = (TextView) findViewById(R.id.tv_today);
		tvTodayNum = (TextView) findViewById(R.id.tv_today_num);
		tvTodayIncome = (TextView) findViewById(R.id.tv_today_income);
		tvIncomeNum = (TextView) findViewById(R.id.tv_income_num);
		btnLocation = (TextView) findViewById(R.id.btn_location);
		ivUserInfo = (ImageView) findViewById(R.id.iv_user_info);
		ivUserInfo.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("步步到");
		llSend = (LinearLayout) findViewById(R.id.ll_send);
		llMySend = (LinearLayout) findViewById(R.id.ll_my_send);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		weather = (WebImageView) findViewById(R.id.iv_weather);
		tvDan = (TextView) findViewById(R.id.tv_dan);
		tvWei = (TextView) findViewById(R.id.tv_wei);
		// Latitude and longitude are read from these preferences as floats, and the defaults apply
		// when none are stored.
		sharePreferences = getSharedPreferences("userLocation",
				Context.MODE_PRIVATE);
		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		// The float plus "" makes the string form the model expects, for example 39.90171f + ""
		// gives "39.90171". The response arrives later through OnMessageResponse.
		userInfoModel.getInfo(sharePreferences.getFloat("lat", 39.90171f) + "",
				sharePreferences.getFloat("lng", 116.4172f) + "");
		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// loginModel must exist before the cid receiver is registered in onCreate, because addCid
		// uses it.
		loginModel = new LoginModel(this);
		messageModel = new MessageModel(this);
	}

	/**
	 * 更新数据，重新请求主页数据
	 */
	private void updateData() {
		if (userInfoModel != null) {
			userInfoModel.getInfo(
					sharePreferences.getFloat("lat", 39.90171f) + "",
					sharePreferences.getFloat("lng", 116.4172f) + "");
		}
	}

	/**
	 * 缓存数据加载
	 */
	private void setHomeCacheData() {
		// readHomeDataCache fills userInfoModel.user, and when there is no cache the user stays
		// null and nothing here changes.
		userInfoModel.readHomeDataCache();
		if (userInfoModel.user != null) {
			user = userInfoModel.user;
			ivHead.setImageWithURL(this, user.pic);
			mySend.setText(user.sendOrderNum);
			myReceive.setText(user.receiveOrderNum);
			tvDate.setText(AccountInfo.getDate());
			// Type "1" is an ordinary user. Type "2" with applyStatus "3" is an approved courier,
			// whose labels switch to today's completed orders and income. Type "3" with
			// applyStatus "3" is a merchant.
			if ("1".equals(user.type)) {
				tvAuthentication.setText("普通注册用户");
			} else if ("2".equals(user.type)
					&& user.applyStatus.equals("3")) {
				tvAuthentication.setText("配送员");
				tvToday.setText("今日完成");
				tvTodayIncome.setText("今日收入");
				tvDan.setText("单");
				tvWei.setText("元");
				tvGet.setText("我的接单");
			} else if ("3".equals(user.type)
					&& user.applyStatus.equals("3")) {
				tvAuthentication.setText("商家");
			}
			// Weather is optional, so the temperature, text and icon are only set when the user
			// carries it.
			if (user.weather != null) {
				tvTemperature.setText(user.weather.temperature + "°");
				textView.setText(user.weather.weather);
				weather.setImageWithURL(this, user.weather.dayPictureUrl);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		BuBuDaoAPP.getInstance().exit();
		BuBuDaoAPP.getInstance().addActivity(this);
		// 启动服务
		Intent mIntent = new Intent(this, ShowOrderDialogService.class);
		// The same explicit intent with this action is rebuilt in onDestroy to stop the service.
		mIntent.setAction("com.bubudao.order_dialog_server");
		startService(mIntent);

		// Push must be initialized before updateNotifyService below queries and toggles it.
		PushManager.getInstance().initialize(this.getApplicationContext());
		assignViews();// 绑定组件
		// Must run before registerOnClick and setHomeCacheData, since ivHead, tvAuthentication and
		// the menu rows they use are only found here.
		setLeftBar();// 左侧菜单
		registerOnClick();// 组件注册
		dialog = new ProgressDialog(this);

		IntentFilter pushStyle = new IntentFilter(BroadcastPushStyle);
		// Local broadcasts stay inside this app's process, and both receivers are unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUpdatePushReceiver, pushStyle);

		IntentFilter addCid = new IntentFilter(BroadcastAddCid);
		LocalBroadcastManager.getInstance(this).registerReceiver(mAddCidRecevier, addCid);
		// 定位，获得经纬度
		locationBase = new LocationBase(this);
		locationBase.startLoc();
		// Registered after the views and models exist, because every onEventMainThread handler
		// uses them.
		EventBus.getDefault().register(this);//注册eventbus
		updateNotifyService(BaseActivity.PUSH_NOTIFY_ACTION);
		// 状态设置
		applyStatus = shared.getString("applyStatus", "1");
		if (applyStatus.equals("0")) {// 申请认证
			tvAuthentication.setText("申请认证");
		} else if (applyStatus.equals("3")) {// 审核通过
			
		} else {
			tvAuthentication.setText("认证中");
		}
		// The cached user, if any, can overwrite the label chosen just above.
		setHomeCacheData();
	}// end onCreate

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only GET_INFO responses are handled, and responses to any other request are ignored.
		if (url.endsWith(ServerConfig.GET_INFO)) {
			user = userInfoModel.user;
			applyStatus = user.applyStatus;
			// Falls back to the phone number when the nickname is null or empty.
			if (user.nickName == null || "".equals(user.nickName)) {
				tvNickName.setText(user.phone);
			} else {
				tvNickName.setText(user.nickName);
			}
			// Unlike the cached view, applyStatus "4" shows a failed-certification label and any
			// other non-approved status shows "under review". Any type other than "1" or "2" takes
			// the merchant path.
			if ("1".equals(user.type)) {
				tvAuthentication.setText("申请认证");
			} else if ("2".equals(user.type)) {
				if (user.applyStatus.equals("3")) {
					tvAuthentication.setText("配送员");
					tvToday.setText("今日完成");
					tvTodayIncome.setText("今日收入");
					tvDan.setText("单");
					tvWei.setText("元");
					tvGet.setText("我的接单");
				} else if("4".equals(user.applyStatus)){
					tvAuthentication.setText("认证失败");
				}else{
					tvAuthentication.setText("审核中");
				}
			} else {
				if (user.applyStatus.equals("3")) {
					tvAuthentication.setText("商家");
				} else if("4".equals(user.applyStatus)){
					tvAuthentication.setText("认证失败");
				}else{
					tvAuthentication.setText("审核中");
				}
			}
			ivHead.setImageWithURL(this, user.pic);
			mySend.setText(user.sendOrderNum);// 我发出的订单（单数）
			myReceive.setText(user.receiveOrderNum);// 我接收的订单（单数）
			tvDate.setText(AccountInfo.getDate());
			if (user.weather != null) {
				tvTemperature.setText(user.weather.temperature + "°");
				textView.setText(user.weather.weather);
				weather.setImageWithURL(this, user.weather.dayPictureUrl);
			}
			// Today's income and finished-order count are set for every type, although only
			// couriers get the matching labels.
			tvIncomeNum.setText(user.todayIncome);
			tvTodayNum.setText(user.todayFinishOrderNum);
			// 这里将用户的总金额、可用金额、冻结金额存入本地
			shared.edit().putString("accountBalance", user.accountBalance)
					.commit();
			shared.edit().putString("accountFrozen", user.accountFrozen)
					.commit();
			shared.edit().putString("totalMoney", user.totalMoney).commit();
			// 邀请码
			shared.edit().putString("inviteCode", user.inviteCode).commit();
		}
	}

	/**
	 * All views share this activity as their listener, and onClick tells them apart by view id.
	 */
	private void registerOnClick() {
		ivUserInfo.setOnClickListener(this);
		llSend.setOnClickListener(this);
		llMySend.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		tvAuthentication.setOnClickListener(this);
		llMyWallet.setOnClickListener(this);
		llMyCase.setOnClickListener(this);
		llMyGet.setOnClickListener(this);
		llMyMsg.setOnClickListener(this);
		llInvitation.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		llQuestion.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		llGuid.setOnClickListener(this);
	}

	private void setLeftBar() {
		userInfoMenu = new SlidingMenu(this);
		userInfoMenu.setMode(SlidingMenu.LEFT);
		userInfoMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The shadow width and behind offset are in pixels, and the offset is how much of the
		// content stays visible while the menu is open.
		userInfoMenu.setShadowWidth(100);
		userInfoMenu.setBehindOffset(200);
		userInfoMenu.setFadeDegree(0.35f);
		userInfoMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		userInfoMenu.setMenu(R.layout.user_info);
		// Menu views are looked up through getMenu(), because they are not part of the activity's
		// content view.
		tvNickName = (TextView) userInfoMenu.getMenu().findViewById(
				R.id.tv_nickname);
		ivHead = (RoundedWebImageView) userInfoMenu.getMenu().findViewById(
				R.id.iv_head);
		tvAuthentication = (TextView) userInfoMenu.getMenu().findViewById(
				R.id.tv_authentication);
		llMyCase = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_my_case);
		llMyGet = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_my_get);
		llMyMsg = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_my_msg);
		tvNews = (TextView) userInfoMenu.getMenu().findViewById(R.id.tv_news);
		llMyWallet = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_my_wallet);
		llInvitation = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_invitation);
		llGuid = (LinearLayout) userInfoMenu.getMenu()
				.findViewById(R.id.ll_guid);
		llQuestion = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_question);
		llSetting = (LinearLayout) userInfoMenu.getMenu().findViewById(
				R.id.ll_setting);
		myReceive = (TextView) userInfoMenu.getMenu().findViewById(
				R.id.my_receive);
		mySend = (TextView) userInfoMenu.getMenu().findViewById(R.id.my_send);
		tvGet = (TextView) userInfoMenu.getMenu().findViewById(R.id.tv_get);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_info:
			userInfoMenu.showMenu();
			break;
		case R.id.ll_send:
			Intent intentPublishOrder = new Intent(this, SendActivity.class);
			// Request code 111 is matched in onActivityResult together with result code 111 to
			// reload home data.
			startActivityForResult(intentPublishOrder, 111);
			break;
		case R.id.ll_my_send:
			// Merchants (type "3") are refused with a toast. A null user is let through.
			if (user != null && "3".equals(user.type)) {
				Toast.makeText(this, "对不起，商家不能参与抢单", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intentSendList = new Intent(this, MySendActivity.class);
				startActivity(intentSendList);
			}
			break;
		case R.id.btn_location:
			locationBase.startLoc();
			// The flag asks the location flow for a refresh, and the progress dialog shown here is
			// dismissed in the OnLocationEvent handler.
			AccountInfo.needRefreshLoaction = true;
			dialog.setMessage("定位中...");
			dialog.show();
			break;
		case R.id.iv_head:
			if (user != null) {
				Intent in = new Intent(this, MyDateActivity.class);
				// The whole user object is passed as an intent extra.
				in.putExtra("user", user);
				startActivity(in);
			}
			break;
		case R.id.ll_guid:
			Intent guidIntent = new Intent(this, ManulActivity.class);
			startActivity(guidIntent);
			break;
		case R.id.tv_authentication:
			// Nothing happens until a user has been loaded, and types other than "1", "2" or "3"
			// do nothing.
			if (user != null) {
				if ("1".equals(user.type)) {
					Intent applyIntent = new Intent(this, ApplyActivity.class);
					startActivity(applyIntent);
				} else if ("2".equals(user.type)) {
					Intent processIntent = new Intent(this,
							ProcessActivity.class);
					startActivity(processIntent);
				} else if ("3".equals(user.type)) {
					Intent process = new Intent(this,
							ProcessBusinessActivity.class);
					startActivity(process);
				}
			}
			break;
		case R.id.ll_my_case:
			Intent intentMyOrder = new Intent(this, MyCaseActivity.class);
			startActivity(intentMyOrder);
			break;
		case R.id.ll_my_get:
			// Only approved couriers (type "2", applyStatus "3") open the list, and taps from
			// anyone else do nothing.
			if (user != null && "2".equals(user.type)) {
				if (user.applyStatus.equals("3")) {
					Intent getIntent = new Intent(this, MyGetCaseActivity.class);
					startActivity(getIntent);
				}
			}
			break;
		case R.id.ll_my_msg:
			// Messages are marked read before the badge is refreshed, so the unread count drops
			// before the message screen opens.
			messageModel.markMessageRead();
			refreshUI();
			Intent intentMessage = new Intent(this, MyNewsActivity.class);
			startActivity(intentMessage);
			break;
		case R.id.ll_my_wallet:
			Intent intentWallet = new Intent(this, MyWalletActivity.class);
			startActivity(intentWallet);
			break;
		case R.id.ll_invitation:
			Intent intentInvite = new Intent(this, InvitationActivity.class);
			startActivity(intentInvite);
			break;
		case R.id.ll_question:
			Intent intentQuestion = new Intent(this, QuesstionActivity.class);
			startActivity(intentQuestion);
			break;
		case R.id.ll_setting:
			Intent intentSetting = new Intent(this, SettingActivity.class);
			startActivity(intentSetting);
			break;
		}
	}

	/**
	 * 刷新
	 */
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新未读消息数
				updateUnreadLabel();
			}
		});
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// For example, 5 unread shows "5", 150 shows "99+", and 0 hides the badge with INVISIBLE,
		// which keeps its layout space.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			tvNews.setText(String.valueOf(count));
			tvNews.setVisibility(View.VISIBLE);
			if(count>99)
				tvNews.setText("99+");
		} else {
			tvNews.setVisibility(View.INVISIBLE);
		}
	}

	private int getUnreadMsgCountTotal() {
		int count = 0;
		// Counts the messages whose read flag is 0, and an empty list gives 0.
		if (messageModel.news.size() > 0) {
			for (NEWS news : messageModel.news) {
				if (news.read == 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * EventBus finds these handlers by the onEventMainThread name and delivers them on the main
	 * thread.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(OnReceiveNewsEvent event) {
		messageModel.saveMessage(event.getNews());
		// 刷新界面
		refreshUI();
	}

	public void onEventMainThread(OnLocationEvent event) {
		// Later fixes only update the address text. The address is saved to preferences, but the
		// coordinates are not written here.
		if (isFirst) {
			userInfoModel.getInfo(event.getLat(), event.getLng());
			isFirst = false;
		}
		tvLocation.setText(event.getAddress());
		sharePreferences.edit().putString("address", event.getAddress())
				.commit();
		// Dismissed on every fix, whether or not the locate button opened the dialog.
		dialog.dismiss();
	}

	public void onEventMainThread(OnClearNewsEvent event) {
		messageModel.clearMessage();
	}

	public void onEventMainThread(OnExitEven event) {
		showConflictDialog();
	}

	// 更新数据
	public void onEventMainThread(OnUpdateDataEvent event) {
		updateData();
	}

	/**
	 * Kept between events so a repeated logout event reuses the builder, and cleared once the user
	 * confirms.
	 */
	private AlertDialog.Builder conflictBuilder;

	private void showConflictDialog() {
		String st = getResources().getString(R.string.Logoff_notification);
		// No dialog is shown while the activity is finishing, and any exception from building or
		// showing it is printed and swallowed.
		if (!this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle(st);
				conflictBuilder
						.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								// Closes the app's tracked activities through the application
								// object, opens login and finishes this screen.
								BuBuDaoAPP.getInstance().exit();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
								finish();
							}
						});
				// Not cancelable, so the OK button is the only way out.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("main activity is ondestory.....");
		Intent mIntent = new Intent(this, ShowOrderDialogService.class);
		mIntent.setAction("com.bubudao.order_dialog_server");
		stopService(mIntent);
		// Each registration made in onCreate is undone here before the superclass call.
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdatePushReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddCidRecevier);
		PushManager.getInstance().stopService(this.getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111/111 comes from the send screen. Result 222 from any request also reloads, using the
		// stored or default coordinates.
		if (requestCode == 111 && resultCode == 111) {
			userInfoModel.getInfo(
					sharePreferences.getFloat("lat", 39.90171f) + "",
					sharePreferences.getFloat("lng", 116.4172f) + "");
		} else if (resultCode == 222) { // 重新加载数据
			userInfoModel.getInfo(
					sharePreferences.getFloat("lat", 39.90171f) + "",
					sharePreferences.getFloat("lng", 116.4172f) + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static, so the flag is shared by every instance. A back press sets it, and a timer clears it
	 * 2000 ms later.
	 */
	private static boolean isExit = false;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First back press shows a toast and starts the timer. A second press within 2000 ms
			// finishes the activity.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				};
				// Each first press creates a new Timer whose thread runs the reset.
				new Timer().schedule(task, 2000);
			} else {
				finish();
			}
		}
		// Returns false for every key, so each event also goes on to the default handling.
		return false;
	}

}
