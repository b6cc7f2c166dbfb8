package com.talralio.bubudao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talralio.bubudao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheUserFromGetInfo() {
		String phone = Env.newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The stored apply status is read before any answer: a new user may apply.
		assertEquals("申请认证", text(main, R.id.tv_authentication));
		Env.until(() -> text(main, R.id.tv_nickname).length() > 0);
		assertEquals(phone, text(main, R.id.tv_nickname));
		assertEquals("0", text(main, R.id.my_send));
		assertTrue(text(main, R.id.tv_temperature).matches("-?\\d+°"));
		assertTrue(text(main, R.id.textView).length() > 0);
	}
}
