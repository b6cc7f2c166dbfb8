/*
 * Robolectric tests of push messages: the push client id reaching the server, personal messages
 * raising the home badge and being kept across a restart until cleared, the system message list,
 * and the sound and vibration settings for a push. Pushes either come from the replacement server
 * in Env.SERVER or are sent by the test as broadcasts shaped like the Getui push service's, built
 * by push. Each test starts from Env.fresh and waits for asynchronous results through Env.until.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.next;
import static com.talralio.bubudao.Env.open;
import static com.talralio.bubudao.Env.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.igexin.sdk.PushManager;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.MyNewsActivity;
import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.model.ApplyModel;
import com.talralio.bubudao.model.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	@Before
	public void setUp() {
		Env.fresh();
	}

	private static int listed(MyNewsActivity news) {
		// Reads the count directly, so the list must already have its adapter.
		return ((ListView) news.findViewById(R.id.lv_my_news)).getAdapter().getCount();
	}

	@Test
	public void pushClientIdReachesTheServer() {
		String phone = Env.newUser();
		open(MainActivity.class);
		Env.until(() -> Env.SERVER.hasPushClient(phone));
	}

	@Test
	public void personalMessagesRaiseTheBadgeAndAreKept() {
		String phone = Env.newUser();
		ApplyModel apply = new ApplyModel(Env.app());
		Env.await(apply, () -> apply.applyForCourier("张三", phone, "11010519491231002X", "电动车", "李四",
				"13800000000", "a.png", "b.png", "c.png"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		Env.until(() -> Env.SERVER.hasPushClient(phone));
		// Approving the courier application makes the server push a personal message, which raises
		// the badge to 1.
		Env.SERVER.approve(phone, true);
		Env.until(() -> main.findViewById(R.id.tv_news).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.tv_news));

		main.findViewById(R.id.ll_my_msg).performClick();
		// Opening the messages hides the badge at once.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_news).getVisibility());
		assertEquals(1, listed(next(main, MyNewsActivity.class)));

		home.destroy(); // a restart: the stored messages come back
		// Emptying the in-memory list makes the next count come from what was stored.
		MessageModel.news.clear();
		assertEquals(1, listed(open(MyNewsActivity.class)));
		MainActivity restarted = open(MainActivity.class);
		Env.app().sendBroadcast(push("{\"type\":\"personMessage\",\"content\":\"订单已送达\",\"createTime\":\"1\"}"));
		Env.until(() -> "2".equals(text(restarted, R.id.tv_news))); // read marks live in memory only
		MyNewsActivity news = open(MyNewsActivity.class);
		assertEquals(2, listed(news));

		news.findViewById(R.id.tv_setting).performClick();
		// The clear empties the list, and a newly opened screen shows none, so the stored messages
		// are gone too.
		Env.until(() -> listed(news) == 0);
		assertEquals(0, listed(open(MyNewsActivity.class)));
	}

	@Test
	public void systemMessagesAreListed() {
		Env.newUser();
		MyNewsActivity news = open(MyNewsActivity.class);
		((RadioButton) news.findViewById(R.id.rb_system_msg)).setChecked(true);
		ListView list = (ListView) news.findViewById(R.id.lv_system_message);
		// More than one row is expected once the system messages load.
		Env.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
	}

	/** The broadcast the Getui push service delivers a payload with. */
	private static Intent push(String payload) {
		// The payload travels as bytes under "payload", next to the task and message ids.
		return new Intent(PushManager.ACTION).setPackage(Env.app().getPackageName()).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes()).putExtra("taskid", "t").putExtra("messageid", "m");
	}

	@Test
	public void pushSoundAndVibrationFollowTheSettings() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each media source reports 200 ms, so a created player can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Collects every player the app creates, so the count below tells how many pushes reached
		// the sound step.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Vibrator vibrator = (Vibrator) Env.app().getSystemService(Context.VIBRATOR_SERVICE);
		String message = "{\"type\":\"personMessage\",\"content\":\"新消息\",\"createTime\":\"1\"}";

		Env.app().sendBroadcast(push(message));
		Env.until(() -> players.size() == 1 && shadowOf(vibrator).isVibrating());
		assertTrue(players.get(0).isPlaying());
		// The vibration follows this fixed pattern of waits and pulses.
		assertArrayEquals(new long[] { 0, 180, 80, 120 }, shadowOf(vibrator).getPattern());

		AccountInfo.setVoiceNeedPush(Env.app(), false);
		AccountInfo.setVibrateNeedPush(Env.app(), false);
		// Cancelled so the check below sees only vibration from the second push.
		vibrator.cancel();
		Env.app().sendBroadcast(push(message));
		// A player is still created with sound turned off; it must just not play.
		Env.until(() -> players.size() == 2);
		// The condition already holds; the call only gives the push's work its waiting pass before
		// the checks.
		Env.until(() -> true);
		assertFalse(players.get(1).isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
