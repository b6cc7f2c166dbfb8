/*
 * Robolectric tests that walk through the account screens: splash and first-run intro, login, SMS
 * registration, password reset from login and from settings, logout, and forced logout on a second
 * login. Screens are opened and followed with Env's open and next helpers, and anything the server
 * answers is awaited with Env.until before asserting. Results are read from toasts, the next
 * started activity and the "user" and "userinfo" shared preferences.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.next;
import static com.talralio.bubudao.Env.open;
import static com.talralio.bubudao.Env.text;
import static com.talralio.bubudao.Env.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.talralio.bubudao.activity.AgreementActivity;
import com.talralio.bubudao.activity.GalleryImageActivity;
import com.talralio.bubudao.activity.LoginActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.RegisterActivity;
import com.talralio.bubudao.activity.ResetPwdActivity;
import com.talralio.bubudao.activity.SettingActivity;
import com.talralio.bubudao.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// Runs before every test, so no test may count on accounts or preferences left behind by
		// another.
		Env.fresh();
	}

	private StartActivity splash() {
		StartActivity start = open(StartActivity.class);
		// The 2100 ms of simulated main-looper time must cover the splash's own delay before it
		// starts the next screen; a longer splash wait would need a longer idle here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return start;
	}

	private static String toast() {
		// Used after steps the server answers, where the toast shows up later; checks made locally
		// read ShadowToast directly instead.
		Env.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void introShowsOnceThenSplashGoesToLogin() {
		GalleryImageActivity intro = next(splash(), GalleryImageActivity.class);
		intro.findViewById(R.id.btn_start).performClick();
		next(intro, LoginActivity.class);
		assertFalse(Env.app().getSharedPreferences("user", 0).getBoolean("isFirstRun", true));
		next(splash(), LoginActivity.class);
	}

	@Test
	public void storedAccountLogsInFromSplash() {
		// secret1 is the password these tests use for newUser accounts; with isFirstRun false and
		// name and password stored, the splash logs in by itself.
		String phone = Env.newUser();
		Env.app().getSharedPreferences("user", 0).edit().putBoolean("isFirstRun", false)
				.putString("name", phone).putString("password", "secret1").commit();
		next(splash(), MainActivity.class);
		assertEquals("登录成功", toast());
	}

	private LoginActivity typeLogin(String phone, String password) {
		// Returns right after the tap without waiting, so callers wait for the toast or the next
		// activity themselves.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginKeepsTheAccountAndOpensHome() {
		String phone = Env.newPhone();
		Env.signUp(phone, "secret1");
		next(typeLogin(phone, "secret1"), MainActivity.class);
		// These two values are the ones storedAccountLogsInFromSplash puts in place by hand.
		assertEquals(phone, Env.app().getSharedPreferences("user", 0).getString("name", ""));
		assertEquals("secret1", Env.app().getSharedPreferences("user", 0).getString("password", ""));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		String phone = Env.newPhone();
		Env.signUp(phone, "secret1");
		LoginActivity login = typeLogin(phone, "wrong12");
		assertEquals("用户名或密码错误", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsRefusedWithoutACall() {
		LoginActivity login = typeLogin(Env.newPhone(), "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// The empty password is refused before any call, so the toast is read at once; the
		// always-true until then lets queued work run before the test checks that nothing was
		// started.
		Env.until(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithSmsCode() {
		RegisterActivity register = open(RegisterActivity.class);
		String phone = Env.newPhone();
		type(register, R.id.et_phone_number, phone);
		register.findViewById(R.id.get_testcode).performClick();
		// Waiting for the countdown text makes sure the code request went out before a code is
		// typed.
		Env.until(() -> text(register, R.id.get_testcode).contains("秒后重发"));
		type(register, R.id.et_password, "secret1");
		((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
		String code = Env.SERVER.smsCode(phone);
		// The wrong code must differ from the real one: 000000 is used unless the server's code is
		// 000000, in which case 111111 is used.
		type(register, R.id.et_identifying_code, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("验证码错误", toast());
		type(register, R.id.et_identifying_code, code);
		register.findViewById(R.id.btn_register).performClick();
		// The phone number travels to login in the NUMBER extra.
		assertEquals(phone, next(register, LoginActivity.class).getIntent().getStringExtra("NUMBER"));
		register.findViewById(R.id.tv_agreement).performClick();
		assertEquals("register", next(register, AgreementActivity.class).getIntent().getStringExtra("type"));
	}

	/** Asks for a code, tries a wrong one, asks again and resets with the right one. */
	private void resetPassword(ResetPwdActivity reset, String phone, String password) {
		type(reset, R.id.et_register_number, phone);
		reset.findViewById(R.id.btn_identifying_code).performClick();
		Env.until(() -> text(reset, R.id.btn_identifying_code).contains("秒后重发"));
		type(reset, R.id.et_new_password, password);
		type(reset, R.id.et_repeat, password);
		type(reset, R.id.et_identifying_code, "x");
		reset.findViewById(R.id.btn_reset).performClick();
		assertEquals("验证码错误", toast());
		// The wait below looks for a label starting with 60秒 again, which the countdown no longer
		// shows after these two seconds, so it only ends once the second request restarts it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the countdown runs on
		reset.findViewById(R.id.btn_identifying_code).performClick();
		Env.until(() -> text(reset, R.id.btn_identifying_code).startsWith("60秒"));
		assertFalse("a code answer is no success", reset.isFinishing());
		type(reset, R.id.et_identifying_code, Env.SERVER.smsCode(phone));
		reset.findViewById(R.id.btn_reset).performClick();
		Env.until(reset::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password checks that the server took the change.
		Env.logIn(phone, password, "test-device");
	}

	@Test
	public void resetForgottenPasswordFromLogin() {
		String phone = Env.newPhone();
		Env.signUp(phone, "secret1");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.tv_forget).performClick();
		ResetPwdActivity reset = next(login, ResetPwdActivity.class);
		resetPassword(reset, phone, "newpass1");
		assertTrue(Env.app().getSharedPreferences("userinfo", 0).getString("cookie", "").length() > 0);
	}

	@Test
	public void changePasswordFromSettings() {
		String phone = Env.newUser();
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.ll_change_pwd).performClick();
		ResetPwdActivity change = next(settings, ResetPwdActivity.class);
		// Settings reuses ResetPwdActivity, only with a different title.
		assertEquals("修改密码", text(change, R.id.top_name));
		resetPassword(change, phone, "changed1");
	}

	@Test
	public void logoutReturnsToLogin() {
		Env.newUser();
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.btn_logout).performClick();
		next(settings, LoginActivity.class);
		// Logging out must both open login and empty the stored cookie.
		assertEquals("", Env.app().getSharedPreferences("userinfo", 0).getString("cookie", ""));
	}

	@Test
	public void loginElsewhereForcesLogout() {
		String phone = Env.newUser();
		MainActivity main = open(MainActivity.class);
		// The second login is made only once this session's push client is on the server, so the
		// kick-out notice can reach it.
		Env.until(() -> Env.SERVER.hasPushClient(phone));
		Env.logIn(phone, "secret1", "other-device");
		String notice = main.getString(R.string.Logoff_notification);
		Env.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& notice.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}
}
