package com.talralio.bubudao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talralio.bubudao.model.LoginModel;
import com.talralio.bubudao.model.RegisterModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * The replacement server for the tests (one per run, the app's settings point at it) and the
 * main looper: answers come from worker threads, so tests idle the looper until they arrive.
 */
public final class Env {
	public static final ReplacementServer SERVER = start();

	private static ReplacementServer start() {
		ReplacementServer server = ReplacementServer.start(0);
		System.setProperty("bubudao.server", server.base());
		System.setProperty("bubudao.locker", server.base());
		System.setProperty("getui.server", server.base());
		return server;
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

	/** The next activity the given one started, built and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	private static int phones = 0;

	/** A phone number no earlier test has registered. */
	public static String newPhone() {
		return String.format("1390%07d", ++phones);
	}

	/** Registers a user on the server through the app's RegisterModel. */
	public static void signUp(String phone, String password) {
		RegisterModel model = new RegisterModel(RuntimeEnvironment.getApplication());
		final int[] answers = {0};
		model.addResponseListener((url, jo, status) -> answers[0]++);
		model.getCodeRegister(phone);
		until(() -> answers[0] == 1);
		model.register(phone, password, SERVER.smsCode(phone), "", model.codeSession);
		until(() -> answers[0] == 2);
	}

	/** Logs in through the app's LoginModel, which keeps the session as the app does. */
	public static void logIn(String phone, String password) {
		LoginModel model = new LoginModel(RuntimeEnvironment.getApplication());
		final boolean[] done = {false};
		model.addResponseListener((url, jo, status) -> done[0] = true);
		model.login(phone, password, "test-device");
		until(() -> done[0]);
	}

	/** A new user, signed up and logged in; returns the phone. */
	public static String newUser() {
		String phone = newPhone();
		signUp(phone, "secret1");
		logIn(phone, "secret1");
		return phone;
	}

	public static void grantPhoneState() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}
}
