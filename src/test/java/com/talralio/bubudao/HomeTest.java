/*
 * Robolectric tests that drive the app's screens against the replacement server kept in
 * Env.SERVER. Each test starts from Env.fresh, most then make a user through Env's model helpers,
 * open activities, click their views and idle the main looper with Env.until until the server's
 * answers reach the views. Navigation is checked by popping the next started intent from an
 * activity's shadow, and next() builds that screen when a test must go on inside it. State
 * outlives a single call: the logged-in session, shared preferences and the baidu.location system
 * property.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.home;
import static com.talralio.bubudao.Env.next;
import static com.talralio.bubudao.Env.open;
import static com.talralio.bubudao.Env.text;
import static com.talralio.bubudao.Env.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.talralio.bubudao.activity.AboutBuBuActivity;
import com.talralio.bubudao.activity.AgreementActivity;
import com.talralio.bubudao.activity.ApplyActivity;
import com.talralio.bubudao.activity.ContactActivity;
import com.talralio.bubudao.activity.FeedBackActivity;
import com.talralio.bubudao.activity.InvitationActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.ManulActivity;
import com.talralio.bubudao.activity.MyCaseActivity;
import com.talralio.bubudao.activity.MyDateActivity;
import com.talralio.bubudao.activity.MyGetCaseActivity;
import com.talralio.bubudao.activity.MyIdentityActivity;
import com.talralio.bubudao.activity.MyNewsActivity;
import com.talralio.bubudao.activity.MySendActivity;
import com.talralio.bubudao.activity.MyWalletActivity;
import com.talralio.bubudao.activity.ProcessActivity;
import com.talralio.bubudao.activity.ProcessBusinessActivity;
import com.talralio.bubudao.activity.QuesstionActivity;
import com.talralio.bubudao.activity.QusetionDetailActivity;
import com.talralio.bubudao.activity.RuleActivity;
import com.talralio.bubudao.activity.SendActivity;
import com.talralio.bubudao.activity.SettingActivity;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.UserInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Runs before each test, so no EventBus or local broadcast subscriber, news, picture or server
	 * setting is left from an earlier test.
	 */
	@Before
	public void setUp() {
		Env.fresh();
	}

	/**
	 * Waits until the WebView has been given HTML through loadDataWithBaseURL, then returns that
	 * HTML; only the last such load is recorded, so a later load replaces it.
	 */
	private static String webText(Activity activity, int id) {
		Env.until(() -> shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL() != null);
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeShowsTheUserFromGetInfo() {
		String phone = Env.newUser();
		// Opened directly rather than through home(), so the label can be read before GET_INFO
		// answers.
		MainActivity main = open(MainActivity.class);
		// The stored apply status is read before any answer: a new user may apply.
		assertEquals("申请认证", text(main, R.id.tv_authentication));
		// A non-empty nickname shows GET_INFO has answered; for this new user it must equal the
		// phone it signed up with.
		Env.until(() -> text(main, R.id.tv_nickname).length() > 0);
		assertEquals(phone, text(main, R.id.tv_nickname));
		assertEquals("0", text(main, R.id.my_send));
		// The temperature is a whole number with a degree sign, for example "21°" or "-3°".
		assertTrue(text(main, R.id.tv_temperature).matches("-?\\d+°"));
		assertTrue(text(main, R.id.textView).length() > 0);
	}

	@Test
	public void locationLabelAndRelocate() {
		Env.newUser();
		// Set before home() so the first location fix reads it, as "latitude,longitude".
		System.setProperty("baidu.location", "30.6000,104.0000");
		MainActivity main = home();
		Env.until(() -> text(main, R.id.tv_location).contains("30.60000"));
		// The shown label is also kept in the "userLocation" preferences as "address", with the
		// latitude stored as a float within 1e-4 of 30.6.
		assertEquals(text(main, R.id.tv_location),
				Env.app().getSharedPreferences("userLocation", 0).getString("address", ""));
		assertEquals(30.6f, Env.app().getSharedPreferences("userLocation", 0).getFloat("lat", 0), 1e-4);
		// Only a fresh fix after the relocate button can turn the label to 30.70000.
		System.setProperty("baidu.location", "30.7000,104.1000");
		main.findViewById(R.id.btn_location).performClick();
		Env.until(() -> text(main, R.id.tv_location).contains("30.70000"));
		// Cleared so later tests in this run read no fixed location.
		System.clearProperty("baidu.location");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the screen its
	 * own click started; the screen itself is never built.
	 */
	private static void opens(MainActivity main, int id, Class<? extends Activity> screen) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void sideMenuOpensEachSectionByUserType() {
		Env.newUser();
		MainActivity user = home();
		user.findViewById(R.id.iv_user_info).performClick();
		opens(user, R.id.ll_send, SendActivity.class);
		opens(user, R.id.ll_my_send, MySendActivity.class);
		opens(user, R.id.ll_my_case, MyCaseActivity.class);
		opens(user, R.id.ll_my_msg, MyNewsActivity.class);
		opens(user, R.id.ll_my_wallet, MyWalletActivity.class);
		opens(user, R.id.ll_invitation, InvitationActivity.class);
		opens(user, R.id.ll_question, QuesstionActivity.class);
		opens(user, R.id.ll_setting, SettingActivity.class);
		opens(user, R.id.ll_guid, ManulActivity.class);
		opens(user, R.id.iv_head, MyDateActivity.class);
		opens(user, R.id.tv_authentication, ApplyActivity.class);
		// The null check holds only because every earlier click's intent was already taken by
		// opens().
		user.findViewById(R.id.ll_my_get).performClick();
		assertNull(shadowOf(user).getNextStartedActivity());

		// newUser logs in as the new courier, so the following home() shows that account, not the
		// first one.
		Env.newUser(2);
		MainActivity courier = home();
		// The label switches to the courier text only after the server's answer arrives, so the
		// test waits before clicking.
		Env.until(() -> "配送员".equals(text(courier, R.id.tv_authentication)));
		opens(courier, R.id.ll_my_get, MyGetCaseActivity.class);
		opens(courier, R.id.tv_authentication, ProcessActivity.class);

		Env.newUser(3);
		MainActivity merchant = home();
		Env.until(() -> "商家".equals(text(merchant, R.id.tv_authentication)));
		opens(merchant, R.id.tv_authentication, ProcessBusinessActivity.class);
		// A merchant pressing this entry gets a toast and no new screen.
		merchant.findViewById(R.id.ll_my_send).performClick();
		assertEquals("对不起，商家不能参与抢单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(merchant).getNextStartedActivity());
	}

	@Test
	public void profileChangesNicknameVehicleAndAvatar() {
		Env.newUser();
		MainActivity main = home();
		main.findViewById(R.id.iv_head).performClick();
		// next() waits for the started intent and builds and resumes MyDateActivity from it.
		MyDateActivity profile = next(main, MyDateActivity.class);

		profile.findViewById(R.id.tv_nickname).performClick();
		Dialog nickname = ShadowDialog.getLatestDialog();
		type(nickname.findViewById(R.id.et_nickname), "小步");
		nickname.findViewById(R.id.btn_user_confirm).performClick();
		assertEquals("小步", text(profile, R.id.tv_nickname));

		// The vehicle list may not have arrived on the first click, so each pass clicks again and
		// opens a new dialog until its list has more than one row.
		Env.until(() -> { // the vehicle list arrives from the server
			profile.findViewById(R.id.ll_traffic).performClick();
			return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select)).getCount() > 1;
		});
		ListView vehicles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select);
		// Clicking the view the adapter gives for position 1 picks the second vehicle, which must
		// then show on the profile.
		vehicles.getAdapter().getView(1, null, vehicles).performClick();
		String vehicle = text(profile, R.id.tv_traffic);
		assertTrue(vehicle.length() > 0);

		profile.findViewById(R.id.ll_set_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		// Handing back a cancelled camera result must not lead to a crop request.
		Intent cancelled = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		assertNotEquals("com.android.camera.action.CROP", // no crop of a picture not taken
				shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
		profile.findViewById(R.id.ll_set_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A camera result of OK with no data is enough to start the crop, whose result carries a
		// 40 by 40 bitmap under "data".
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The second picture is taken but its crop is cancelled; the head view must still hold a
		// bitmap that has not been recycled.
		profile.findViewById(R.id.ll_set_head).performClick(); // a second picture, its crop given up
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ImageView head = (ImageView) profile.findViewById(R.id.iv_head);
		assertFalse(((BitmapDrawable) head.getDrawable()).getBitmap().isRecycled());

		// Saving finishes the profile; the home screen then shows the new nickname, and the cached
		// user carries the picked vehicle and an avatar uploaded to the server.
		profile.findViewById(R.id.tv_setting).performClick();
		Env.until(profile::isFinishing);
		Env.until(() -> "小步".equals(text(main, R.id.tv_nickname)));
		UserInfoModel info = new UserInfoModel(Env.app());
		info.readHomeDataCache();
		assertEquals(vehicle, info.user.vehicle);
		assertTrue(info.user.pic.startsWith(Env.SERVER.base() + "/BuBuDao/uploads/"));
	}

	@Test
	public void identityPageFollowsTheType() {
		Env.newUser(2);
		MainActivity main = home();
		main.findViewById(R.id.iv_head).performClick();
		MyDateActivity profile = next(main, MyDateActivity.class);
		assertEquals("配送员", text(profile, R.id.tv_identity));
		profile.findViewById(R.id.ll_identity).performClick();
		assertEquals("配送员", text(next(profile, MyIdentityActivity.class), R.id.tv_shenfen));
	}

	@Test
	public void settingsTogglesReachPushAndTones() {
		Env.newUser();
		MainActivity main = home();
		SettingActivity settings = open(SettingActivity.class);
		// Push starts on; the first click on its box must turn it off, which the SDK reports only
		// after some looper passes.
		assertTrue(PushManager.getInstance().isPushTurnedOn(Env.app()));
		((CheckBox) settings.findViewById(R.id.receive_push)).performClick();
		Env.until(() -> !PushManager.getInstance().isPushTurnedOn(Env.app()));
		((CheckBox) settings.findViewById(R.id.is_voice)).performClick();
		((CheckBox) settings.findViewById(R.id.is_vibrate)).performClick();
		// One click on each box turns the voice and vibrate preferences to false.
		assertEquals(false, AccountInfo.getVoiceNeedPush(Env.app()));
		assertEquals(false, AccountInfo.getVibrateNeedPush(Env.app()));
	}

	@Test
	public void feedbackAndOrderComplaint() {
		Env.newUser();
		// An empty "feed" extra makes the screen a general feedback form titled 意见反馈.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(Env.app(), FeedBackActivity.class).putExtra("feed", "")).setup().get();
		assertEquals("意见反馈", text(feedback, R.id.top_name));
		type(feedback, R.id.et_feed, "希望增加夜间配送");
		feedback.findViewById(R.id.btn_submit).performClick();
		Env.until(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		GoodsModel order = Env.newOrder("13800000002");
		// An order id in "feed" turns the same screen into a complaint about that order.
		FeedBackActivity complaint = Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(Env.app(), FeedBackActivity.class).putExtra("feed", order.order.orderId)).setup().get();
		assertEquals("请输入投诉内容", ((android.widget.EditText) complaint.findViewById(R.id.et_feed)).getHint());
		// An empty complaint is refused with a toast and the screen stays open.
		complaint.findViewById(R.id.btn_submit).performClick();
		assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
		type(complaint, R.id.et_feed, "配送太慢");
		complaint.findViewById(R.id.btn_submit).performClick();
		Env.until(complaint::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionsAndAnswers() {
		Env.newUser();
		QuesstionActivity questions = open(QuesstionActivity.class);
		ListView list = (ListView) questions.findViewById(R.id.problem_list);
		// The list is filled from the server, so the test waits until it has a third row to click.
		Env.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		shadowOf(list).performItemClick(2);
		QusetionDetailActivity answer = next(questions, QusetionDetailActivity.class);
		// The detail screen shows the "name" extra as its title and puts the "content" extra into
		// its web page.
		assertEquals(answer.getIntent().getStringExtra("name"), text(answer, R.id.problem_title));
		assertTrue(webText(answer, R.id.wb_quesstion).contains(answer.getIntent().getStringExtra("content")));
	}

	@Test
	public void aboutUsAndContactUs() {
		Env.newUser();
		SettingActivity settings = open(SettingActivity.class);
		// settings.us stays null until the server's contact information arrives.
		Env.until(() -> settings.us != null);
		settings.findViewById(R.id.about_bubu).performClick();
		assertEquals(settings.us.aboutUs, text(next(settings, AboutBuBuActivity.class), R.id.about));
		settings.findViewById(R.id.contact_us).performClick();
		ContactActivity contact = next(settings, ContactActivity.class);
		Env.until(() -> text(contact, R.id.tv_phone).equals(settings.us.phone));
		assertEquals(settings.us.address, text(contact, R.id.tv_address));
	}

	@Test
	public void agreementShowsTheServerText() {
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
				new Intent(Env.app(), AgreementActivity.class).putExtra("type", "dangerous")).setup().get();
		String page = webText(agreement, R.id.wv_agreement);
		UserInfoModel sysinfo = new UserInfoModel(Env.app());
		Env.await(sysinfo, () -> sysinfo.getSysinfo("违禁物品"));
		assertTrue(page.contains(sysinfo.agreement) && !page.contains("${webview_content}"));
	}

	@Test
	public void invitationShareAndRules() {
		Env.newUser();
		MainActivity main = home();
		main.findViewById(R.id.ll_invitation).performClick();
		InvitationActivity invitation = next(main, InvitationActivity.class);
		// A new user has an invite code of word characters and zero invited friends.
		assertTrue(text(invitation, R.id.tv_invite_code).matches("我的邀请码: \\w+"));
		assertEquals("总共邀请了0位好友", text(invitation, R.id.tv_total_num));
		invitation.findViewById(R.id.btn_invitation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
		// The share reports its outcome through a toast, so the test waits until one appears.
		Env.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("WEIXIN 分享取消了", ShadowToast.getTextOfLatestToast());
		invitation.findViewById(R.id.tv_setting).performClick();
		RuleActivity rules = next(invitation, RuleActivity.class);
		ListView list = (ListView) rules.findViewById(R.id.lv_rule);
		// The rules list also comes from the server and must hold more than one row.
		Env.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	@Test
	public void manualLoadsFromTheServer() {
		// Needs no user: the manual page loads straight from the configured web address.
		ManulActivity manual = open(ManulActivity.class);
		assertEquals(ServerConfig.WEB_URL + "web/share/platform_rule.html",
				shadowOf((WebView) manual.findViewById(R.id.webview_manual)).getLastLoadedUrl());
		// The web address starts at the replacement server's base, so this page, too, is served by
		// it.
		assertTrue(ServerConfig.WEB_URL.startsWith(Env.SERVER.base()));
	}
}
