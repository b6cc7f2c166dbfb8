package com.talralio.bubudao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.talralio.bubudao.activity.GalleryImageActivity;
import com.talralio.bubudao.activity.LoginActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Env.grantPhoneState();
	}

	private StartActivity splash() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return start;
	}

	@Test
	public void introShowsOnceThenSplashGoesToLogin() {
		GalleryImageActivity intro = Env.next(splash(), GalleryImageActivity.class);
		intro.findViewById(R.id.btn_start).performClick();
		Env.next(intro, LoginActivity.class);
		assertFalse(app.getSharedPreferences("user", 0).getBoolean("isFirstRun", true));
		Env.next(splash(), LoginActivity.class);
	}

	@Test
	public void storedAccountLogsInFromSplash() {
		String phone = Env.newUser();
		app.getSharedPreferences("user", 0).edit().putBoolean("isFirstRun", false)
				.putString("name", phone).putString("password", "secret1").commit();
		StartActivity start = splash();
		Env.until(() -> shadowOf(start).peekNextStartedActivity() != null);
		Env.next(start, MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	private LoginActivity typeLogin(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginKeepsTheAccountAndOpensHome() {
		String phone = Env.newPhone();
		Env.signUp(phone, "secret1");
		LoginActivity login = typeLogin(phone, "secret1");
		Env.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Env.next(login, MainActivity.class);
		assertEquals(phone, app.getSharedPreferences("user", 0).getString("name", ""));
		assertEquals("secret1", app.getSharedPreferences("user", 0).getString("password", ""));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		String phone = Env.newPhone();
		Env.signUp(phone, "secret1");
		LoginActivity login = typeLogin(phone, "wrong12");
		Env.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsRefusedWithoutACall() {
		LoginActivity login = typeLogin(Env.newPhone(), "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Env.until(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
