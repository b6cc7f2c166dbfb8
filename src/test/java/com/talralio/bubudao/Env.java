package com.talralio.bubudao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BusinessResponse;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.model.ApplyModel;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.LoginModel;
import com.talralio.bubudao.model.MessageModel;
import com.talralio.bubudao.model.RegisterModel;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * The replacement server for the tests (one per run, the app's settings point at it), the main
 * looper (answers come from worker threads, so tests idle it until they arrive) and the accounts
 * the tests start from, made through the app's own models.
 */
public final class Env {
	public static final ReplacementServer SERVER = start();
	private static int phones = 0;

	private static ReplacementServer start() {
		ReplacementServer server = ReplacementServer.start(0);
		point(server);
		return server;
	}

	/** Points the app's settings at the server (each Robolectric sandbox has a server of its own). */
	private static void point(ReplacementServer server) {
		System.setProperty("bubudao.server", server.base());
		System.setProperty("bubudao.locker", server.base());
		System.setProperty("getui.server", server.base());
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after about ten seconds. */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Runs a model call and idles until the model's listeners hear the answer. */
	public static void await(BaseModel model, Runnable call) {
		final int[] answers = {0};
		BusinessResponse counter = (url, jo, status) -> answers[0]++;
		model.addResponseListener(counter);
		call.run();
		until(() -> answers[0] > 0);
		model.removeResponseListener(counter);
	}

	/** The next activity the given one started, built and resumed as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	public static void back(Activity child, Activity parent) {
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** The home screen once GET_INFO has answered. */
	public static MainActivity home() {
		MainActivity main = open(MainActivity.class);
		until(() -> text(main, R.id.tv_nickname).length() > 0);
		return main;
	}

	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.findViewById(id), text);
	}

	public static void type(View view, String text) {
		((TextView) view).setText(text);
	}

	/** A phone number no earlier test has registered. */
	public static String newPhone() {
		return String.format("1390%07d", ++phones);
	}

	/** Registers a user on the server through the app's RegisterModel. */
	public static void signUp(String phone, String password) {
		RegisterModel model = new RegisterModel(app());
		await(model, () -> model.getCodeRegister(phone));
		await(model, () -> model.register(phone, password, SERVER.smsCode(phone), "", model.codeSession));
	}

	/** Logs in through the app's LoginModel, which keeps the session as the app does. */
	public static void logIn(String phone, String password, String device) {
		LoginModel model = new LoginModel(app());
		await(model, () -> model.login(phone, password, device));
	}

	/** A new user, signed up and logged in; returns the phone. */
	public static String newUser() {
		String phone = newPhone();
		signUp(phone, "secret1");
		logIn(phone, "secret1", "test-device");
		return phone;
	}

	/** A new user whose courier (type 2) or merchant (type 3) application the server approved. */
	public static String newUser(int type) {
		String phone = newUser();
		ApplyModel apply = new ApplyModel(app());
		String pic = SERVER.base() + "/BuBuDao/static/avatar.png";
		await(apply, () -> {
			if (type == 2) {
				apply.applyForCourier("张三", phone, "11010519491231002X", "电动车", "李四", "13800000000",
						pic, pic, pic);
			} else {
				apply.applyForBusiness("张三", phone, "11010519491231002X", "成都市武侯区", pic, pic, pic, pic,
						"李四", "13800000000");
			}
		});
		SERVER.approve(phone, true);
		logIn(phone, "secret1", "test-device");
		return phone;
	}

	/** Money on the logged-in user's balance: an Alipay top-up and the return notice of its payment. */
	public static void topUp(String money) {
		ChargeModel charge = new ChargeModel(app());
		await(charge, () -> charge.payAccount(money, 2, "支付宝支付"));
		await(charge, () -> charge.aliReturenUrl(charge.orderNum, "TRADE_SUCCESS"));
	}

	/** An order of the logged-in user, made through the app's GoodsModel (1 kg of 文件, face to face). */
	public static GoodsModel newOrder(String receiverPhone) {
		GoodsModel goods = new GoodsModel(app());
		await(goods, () -> goods.createOrder("张三", "李四", 30.657, 104.066, 30.67, 104.08, "成都市锦江区春熙路1号",
				"成都市武侯区人民南路2号", "13800000001", receiverPhone, "文件", "100", "1", "", "1",
				"" + System.currentTimeMillis(), "文件", 0, "", "test-device", "10", "10", "0", "0", 1));
		return goods;
	}

	/**
	 * A fresh start for each test, as a new process on a phone would have it: the settings on this
	 * sandbox's server, the phone-state permission granted, the storage mounted, and no EventBus
	 * or local broadcast subscribers or messages left from an earlier test.
	 */
	public static void fresh() {
		point(SERVER);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		try {
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
			Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
			local.setAccessible(true);
			local.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MessageModel.news.clear();
		Media.pictures.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as the picture screens use it: the pictures on the phone (newest
	 * first) and the scan of a new camera file.
	 */
	public static class Media extends Provider {
		public static final List<String> pictures = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = pictures.size() - 1; i >= 0; i--) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = columns[c].equals(MediaStore.Images.Media.DATA) ? pictures.get(i)
							: columns[c].equals(MediaStore.Images.Media.DISPLAY_NAME)
									? new File(pictures.get(i)).getName() : (Object) i;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** A content provider of the phone that only answers queries (and calls). */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
