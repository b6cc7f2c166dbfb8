/*
 * Robolectric tests of the locker flows: finding sites near the phone or by keyword, choosing a
 * free box size at a site, and reserving a box as sender, as courier or for a new order paid by
 * balance, WeChat or Alipay. Each test builds real activities, drives them with clicks and
 * touches, and waits through Env.until for the replacement server in Env.SERVER to answer. The
 * helpers stack: pickedUpOrder readies an order through the models and ends in home, and
 * lockerOrder goes from ChooseTypeActivity through BoxActivity to SdyOrderActivity. The system
 * property "bubudao.locker" points reservations at a path with no locker service to make them
 * fail, then back at the server base.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.back;
import static com.talralio.bubudao.Env.next;
import static com.talralio.bubudao.Env.open;
import static com.talralio.bubudao.Env.text;
import static com.talralio.bubudao.Env.topUp;
import static com.talralio.bubudao.Env.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talralio.bubudao.activity.AppointSuccessActivity;
import com.talralio.bubudao.activity.BoxActivity;
import com.talralio.bubudao.activity.ChooseTypeActivity;
import com.talralio.bubudao.activity.DevKeySearchActivity;
import com.talralio.bubudao.activity.DevSearchActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.MyCaseActivity;
import com.talralio.bubudao.activity.MyGetCaseActivity;
import com.talralio.bubudao.activity.OrderDetailActivity;
import com.talralio.bubudao.activity.ReceiveOrderDetailActivity;
import com.talralio.bubudao.activity.SdyOrderActivity;
import com.talralio.bubudao.entity.CDDEV;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.pay.alipay.PayDemoActivity;
import com.talralio.bubudao.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {
	@Before
	public void setUp() {
		Env.fresh();
	}

	/** The user's home screen once it has located the phone, registered for push and cached the home data. */
	private static void home(String phone) {
		MainActivity main = open(MainActivity.class);
		// All three must hold at once: the push registration, the loaded nickname and the stored
		// location that the site lists nearest the phone rely on.
		Env.until(() -> Env.SERVER.hasPushClient(phone) && text(main, R.id.tv_nickname).length() > 0
				&& Env.app().getSharedPreferences("userLocation", 0).contains("lat"));
	}

	/** BoxActivity as the quote screen opens it for a new order sent through a locker (no order yet). */
	private static BoxActivity newBox() {
		// All three extras are empty strings, which is how the box screen is opened when no order
		// exists yet.
		return Robolectric.buildActivity(BoxActivity.class,
				new Intent().putExtra("phone", "").putExtra("orderNo", "").putExtra("bookType", "")).setup().get();
	}

	/** The net names a site list shows, once it shows the given number of rows. */
	private static List<String> sites(Activity screen, int rows) {
		List<String> names = new ArrayList<String>();
		Env.until(() -> {
			// Cleared on every check so the names reflect only the adapter's current items, not
			// those gathered by an earlier pass.
			names.clear();
			ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_dev)).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Only CDDEV items count, so the list's other rows are left out;
				// pullingTheSitesNearMeBeforeTheFirstAnswer shows 12 rows for 10 sites.
				if (adapter.getItem(i) instanceof CDDEV) {
					names.add(((CDDEV) adapter.getItem(i)).net_name);
				}
			}
			// Exact equality: a list that briefly holds more or fewer sites than asked keeps the
			// wait going, so sites(near, 10) after a refresh waits for the drop from 15 back to
			// 10.
			return names.size() == rows;
		});
		return names;
	}

	/** Runs an action of a site list screen and waits for the answer it asks for. */
	private static void answered(Activity screen, Runnable action) {
		ListView list = (ListView) screen.findViewById(R.id.lv_dev);
		// The adapter object before the action; the wait below ends only once the screen has set a
		// different adapter, which is taken as the answer having arrived.
		ListAdapter before = list.getAdapter();
		action.run();
		Env.until(() -> list.getAdapter() != before);
	}

	private static void search(Activity screen, String keyword) {
		// Types the keyword first so the search click sends it, then waits for the new adapter
		// like any other answer.
		type(screen, R.id.et_search, keyword);
		answered(screen, () -> screen.findViewById(R.id.tv_search).performClick());
	}

	/** Picks a site of the first page near me for the box screen. */
	private static void pick(BoxActivity box, String site) {
		box.findViewById(R.id.tv_box_location).performClick();
		DevSearchActivity near = next(box, DevSearchActivity.class);
		// The +1 skips the row at position 0 that comes before the sites; a site not among the
		// first ten gives indexOf -1 and so row 0.
		int row = sites(near, 10).indexOf(site) + 1;
		((ListView) near.findViewById(R.id.lv_dev)).performItemClick(null, row, row);
		back(near, box);
	}

	/** Waits until the box screen shows which of little, normal and big ("1" free, "0" full) can be chosen. */
	private static void sizes(BoxActivity box, String free) {
		// Indexes match the characters of free: "110" means little and normal can be chosen and
		// big is full.
		int[] ids = { R.id.ll_little_box, R.id.ll_normal_box, R.id.ll_big_box };
		Env.until(() -> {
			for (int i = 0; i < 3; i++) {
				View v = box.findViewById(ids[i]);
				boolean full = shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.box_unusable;
				// A size passes only if it is enabled exactly when its character is '1' and shows
				// the box_unusable drawable exactly when it is disabled.
				if (v.isEnabled() != (free.charAt(i) == '1') || v.isEnabled() == full) {
					return false;
				}
			}
			return true;
		});
	}

	/** A finger's tap, which a disabled view ignores. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A real touch down and up at (1, 1), 50 ms apart, goes through the view's touch handling,
		// so a disabled size box takes no click, unlike performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The condition already holds; the call is for the waiting Env.until does after the tap,
		// not for a check.
		Env.until(() -> true);
	}

	/** Taps a size, agrees (unless null) and confirms; returns the toast shown. */
	private static String reserve(BoxActivity box, Integer size) {
		// With null the size tap and the agreement are skipped, so the confirm click reaches the
		// screen's own checks and their toasts.
		if (size != null) {
			tap(box, size);
			((CheckBox) box.findViewById(R.id.cb_agree)).setChecked(true);
		}
		box.findViewById(R.id.btn_sure).performClick();
		// The latest toast of the test, which may be an earlier one if the confirm shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The only order of a tab (by order status) of MyCaseActivity or MyGetCaseActivity, opened. */
	private static <T extends Activity> T openRow(FragmentActivity cases, int status, Class<T> type) {
		// A one-slot array because the lambda below cannot assign a local variable.
		ListView[] list = new ListView[1];
		Env.until(() -> {
			for (Fragment f : cases.getSupportFragmentManager().getFragments()) {
				// Matches the tab fragment by its "category_id" argument and skips one whose view
				// is not built yet.
				if (f != null && f.getArguments().getInt("category_id") == status && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.order_list);
				}
			}
			// A count of 3 is taken as the single order between the list's two other rows, as with
			// the ten sites counted as 12.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 3;
		});
		// Position 1 is the order row, just after the row at position 0.
		list[0].performItemClick(null, 1, 1);
		return next(cases, type);
	}

	/**
	 * A sender's paid face-to-face order that a new courier grabbed and picked up; the courier is
	 * logged in, at home, and the order is in his 送货中 tab.
	 */
	private static String pickedUpOrder() {
		// The sender is topped up so the balance payment below can go through.
		Env.newUser();
		topUp("100");
		String orderId = Env.newOrder("13800000003").order.orderId;
		ChargeModel charge = new ChargeModel(Env.app());
		// Each model call is awaited before the next, so the order is paid before it is grabbed
		// and grabbed before its goods picture is sent.
		Env.await(charge, () -> charge.balancePayOrder(orderId, "0"));
		String courier = Env.newUser(2);
		OrderModel orders = new OrderModel(Env.app());
		Env.await(orders, () -> orders.courierGetOrder(orderId));
		Env.await(orders, () -> orders.uploadGoodsPic(orderId, Env.SERVER.base() + "/BuBuDao/static/a.png", 1));
		// Ends at the courier's home so his push registration and location are in place for the
		// screens the tests open next.
		home(courier);
		return orderId;
	}

	/** The courier's detail of his order in delivery, opened from his 送货中 tab. */
	private static ReceiveOrderDetailActivity delivering(MyGetCaseActivity cases) {
		((RadioButton) ((RadioGroup) cases.findViewById(R.id.rg_nav_content)).getChildAt(1)).performClick();
		// Tab status 2 holds orders in delivery; the radio click before this brings that tab
		// forward.
		ReceiveOrderDetailActivity detail = openRow(cases, 2, ReceiveOrderDetailActivity.class);
		// A shown total price marks the order detail as loaded.
		Env.until(() -> text(detail, R.id.tv_total_price).length() > 0);
		return detail;
	}

	@Test
	public void sitesNearMeAndByKeywordGoBackToTheBox() {
		home(Env.newUser());
		BoxActivity box = newBox();
		box.findViewById(R.id.tv_box_location).performClick();
		DevSearchActivity near = next(box, DevSearchActivity.class);
		assertEquals("天府广场网点", sites(near, 10).get(0)); // nearest to where the phone is
		// The next page adds five sites, so the list grows from 10 to 15.
		near.onLoadMore(0);
		assertEquals("金融城网点", sites(near, 15).get(14));
		// A pull brings the list back to the first page of 10.
		near.onRefresh(0);
		sites(near, 10);

		type(near, R.id.et_search, "武侯");
		near.findViewById(R.id.tv_search).performClick();
		DevKeySearchActivity key = next(near, DevKeySearchActivity.class);
		List<String> wuhou = Arrays.asList("锦里网点", "华西坝网点", "玉林网点", "双楠网点", "桐梓林网点");
		assertEquals(wuhou, sites(key, 5));
		answered(key, () -> key.onRefresh(0)); // the same search again, not all the sites of the city
		assertEquals(wuhou, sites(key, 5));
		// "网点" matches more than a page, so loading more gives 15.
		search(key, "网点");
		answered(key, () -> key.onLoadMore(0));
		sites(key, 15);
		search(key, "无此网点");
		sites(key, 0); // not the rows of the search before

		search(key, "锦江");
		assertEquals(Arrays.asList("春熙路网点", "九眼桥网点"), sites(key, 2));
		((ListView) key.findViewById(R.id.lv_dev)).performItemClick(null, 2, 2);
		back(key, near);
		back(near, box);
		assertEquals("九眼桥网点", text(box, R.id.tv_box_location));
	}

	@Test
	public void pullingTheSitesNearMeBeforeTheFirstAnswer() {
		// Only created, not set up, so the pull comes before the screen has its first answer.
		DevSearchActivity near = Robolectric.buildActivity(DevSearchActivity.class).create().get();
		int[] answers = {0};
		// Counts every answer of the screen's model; two are expected, the first load's and the
		// pull's.
		ReflectionHelpers.<com.BeeFramework.model.BaseModel>getField(near, "sudiyiModel")
				.addResponseListener((url, jo, status) -> answers[0]++);
		near.onRefresh(0);
		Env.until(() -> answers[0] == 2);
		// The first page shows once: ten sites between the list's header and footer.
		assertEquals(12, ((ListView) near.findViewById(R.id.lv_dev)).getCount());
	}

	@Test
	public void freeSizesFollowTheSiteAndAFullOneCannotBeChosen() {
		home(Env.newUser());
		BoxActivity box = newBox();
		pick(box, "锦里网点");
		// No size is free at this site.
		sizes(box, "000");
		pick(box, "宽窄巷子网点");
		sizes(box, "110");
		// The big box is disabled, so the tap is ignored and no size is chosen.
		assertEquals("请选择一种箱子", reserve(box, R.id.ll_big_box));
		reserve(box, R.id.ll_little_box);
		Intent order = shadowOf(box).getNextStartedActivity();
		assertEquals(SdyOrderActivity.class.getName(), order.getComponent().getClassName());
		// The intent carries the chosen site's device id and the little size's box type.
		assertEquals("CD1003", order.getStringExtra("deviceId"));
		assertEquals("2", order.getStringExtra("boxType"));
	}

	@Test
	public void senderReservesABoxForAnOrder() {
		String phone = Env.newUser();
		Env.newOrder("13800000002");
		home(phone);
		OrderDetailActivity detail = openRow(open(MyCaseActivity.class), 1, OrderDetailActivity.class);
		Env.until(() -> detail.findViewById(R.id.btn_sdy).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_sdy).performClick();
		BoxActivity box = next(detail, BoxActivity.class);
		// No site picked yet, so the site check fails first.
		assertEquals("存放速递易网点不能为空", reserve(box, null));
		pick(box, "春熙路网点");
		sizes(box, "011");
		tap(box, R.id.ll_normal_box);
		// A size is chosen but the agreement is left unchecked.
		assertEquals("请先同意《箱格预约使用协议》", reserve(box, null));
		System.setProperty("bubudao.locker", Env.SERVER.base() + "/gone"); // no locker service there
		reserve(box, R.id.ll_normal_box);
		Env.until(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));
		// The waiting dialog is closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("bubudao.locker", Env.SERVER.base());
		reserve(box, R.id.ll_normal_box);
		// After a successful request the waiting dialog stays until the push answers.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		MyCaseActivity cases = next(box, MyCaseActivity.class); // once the push has answered
		assertFalse(wait.isShowing());
		assertTrue(ShadowToast.showedToast("成功"));
		OrderDetailActivity shown = openRow(cases, 1, OrderDetailActivity.class);
		Env.until(() -> shown.findViewById(R.id.ll_appoint).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shown.findViewById(R.id.btn_sdy).getVisibility());
		assertEquals("春熙路网点", text(shown, R.id.tv_net_name));
		assertEquals("红星路三段商场北门", text(shown, R.id.tv_dev_pos));
		// The reservation code shown has six characters.
		assertEquals(6, text(shown, R.id.tv_resv_code).length());
	}

	@Test
	public void courierReservesABoxForHisDelivery() {
		pickedUpOrder();
		ReceiveOrderDetailActivity detail = delivering(open(MyGetCaseActivity.class));
		detail.findViewById(R.id.btn_bespoke).performClick();
		BoxActivity box = next(detail, BoxActivity.class);
		pick(box, "天府广场网点");
		// All three sizes are free at this site.
		sizes(box, "111");
		reserve(box, R.id.ll_big_box);
		// After the reservation the box screen goes to the courier's cases, and the order is
		// opened again from the delivery tab.
		ReceiveOrderDetailActivity shown = delivering(next(box, MyGetCaseActivity.class));
		Env.until(() -> shown.findViewById(R.id.ll_appoint).getVisibility() == View.VISIBLE);
		assertEquals("已预约", text(shown, R.id.btn_bespoke));
		assertEquals("待存件", text(shown, R.id.tv_sdy_status));
		assertEquals("天府广场网点", text(shown, R.id.tv_net_name));
	}

	@Test
	public void reservationDetails() throws Exception {
		String orderId = pickedUpOrder();
		OrderModel orders = new OrderModel(Env.app());
		Env.await(orders, () -> orders.getOrderDetail(orderId));
		// Reserves directly, without the box screen, using the order's serial number from its
		// detail.
		BoxActivity.reserveBox("CD1007", "2", "13800000003", orders.orderdetail.orderSn, "1");
		ReceiveOrderDetailActivity detail = delivering(open(MyGetCaseActivity.class));
		Env.until(() -> "已预约".equals(text(detail, R.id.btn_bespoke)));
		detail.findViewById(R.id.btn_bespoke).performClick();
		AppointSuccessActivity appoint = next(detail, AppointSuccessActivity.class);
		assertEquals("华西坝网点", text(appoint, R.id.tv_net_name));
		assertEquals("人民南路三段医院东门", text(appoint, R.id.tv_dev_pos));
		// The reservation screen shows the same code and message as the order detail.
		assertEquals(text(detail, R.id.tv_resv_code), text(appoint, R.id.tv_resv_code));
		assertEquals(text(detail, R.id.tv_content), text(appoint, R.id.tv_content));
		// The message gives a deadline as yyyy-MM-dd HH:mm followed by 前.
		assertTrue(text(appoint, R.id.tv_content).matches("请于20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d前.*"));
	}

	/** A new order sent through a locker (small box at the site), to the push that answers its reservation. */
	private static SdyOrderActivity sendThroughLocker(String site, int way) {
		SdyOrderActivity sdy = lockerOrder(site, way);
		sdy.findViewById(R.id.btn_issue).performClick();
		// The success toast marks the push that answered the reservation.
		Env.until(() -> ShadowToast.showedToast("预约成功"));
		return sdy;
	}

	/** The locker order screen of a new order (small box at the site), with the way to pay checked. */
	private static SdyOrderActivity lockerOrder(String site, int way) {
		// Every detail the order needs travels in the extras; the receiving time is the current
		// time as a string.
		Intent send = new Intent().putExtra("senderName", "张三").putExtra("receiverName", "李四")
				.putExtra("senderLat", 30.657).putExtra("senderLng", 104.066).putExtra("receiverLat", 30.67)
				.putExtra("receiverLng", 104.08).putExtra("senderLocationDetail", "成都市锦江区春熙路1号")
				.putExtra("receiverLocationDetail", "成都市武侯区人民南路2号").putExtra("senderPhone", "13800000001")
				.putExtra("receiverPhone", "13800000004").putExtra("goodsName", "文件").putExtra("goodsValue", "100")
				.putExtra("weight", "1").putExtra("sendWay", "1").putExtra("goodsType", "文件").putExtra("isDianzi", 0)
				.putExtra("receivingGoodsTime", "" + System.currentTimeMillis()).putExtra("remark", "");
		ChooseTypeActivity choose = Robolectric.buildActivity(ChooseTypeActivity.class, send).setup().get();
		// Chooses sending through a locker, which opens the box screen for a new order.
		choose.findViewById(R.id.iv_sdy).performClick();
		BoxActivity box = next(choose, BoxActivity.class);
		pick(box, site);
		// Waits for the little size to be free before reserving it.
		Env.until(() -> box.findViewById(R.id.ll_little_box).isEnabled());
		reserve(box, R.id.ll_little_box);
		SdyOrderActivity sdy = next(box, SdyOrderActivity.class);
		((RadioButton) sdy.findViewById(way)).setChecked(true);
		return sdy;
	}

	@Test
	public void newOrderThroughALockerWhoseBoxCannotBeReserved() {
		home(Env.newUser());
		SdyOrderActivity sdy = lockerOrder("玉林网点", R.id.rb_balance);
		System.setProperty("bubudao.locker", Env.SERVER.base() + "/gone"); // no locker service there
		sdy.findViewById(R.id.btn_issue).performClick();
		// The failed reservation shows this toast and closes the waiting dialog.
		Env.until(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The screen still moves on to the sender's cases after the failed reservation.
		next(sdy, MyCaseActivity.class);
	}

	@Test
	public void newOrderThroughALockerPaidFromTheBalance() {
		String phone = Env.newUser();
		topUp("100");
		home(phone);
		SdyOrderActivity sdy = sendThroughLocker("骡马市网点", R.id.rb_balance);
		// Confirms the balance payment in the dialog shown after the reservation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
		// Tab status 6 is where the paid order appears.
		OrderDetailActivity detail = openRow(next(sdy, MyCaseActivity.class), 6, OrderDetailActivity.class);
		Env.until(() -> "骡马市网点".equals(text(detail, R.id.tv_net_name)));
	}

	@Test
	public void newOrderThroughALockerUnpaidByWeChat() {
		home(Env.newUser());
		SdyOrderActivity sdy = sendThroughLocker("文殊院网点", R.id.rb_weixin);
		Env.until(() -> shadowOf(sdy).peekNextStartedActivity() != null);
		// Kept so the same WeChat answer can be sent again after the order screen is gone.
		Intent answer = shadowOf(sdy).peekNextStartedActivity();
		next(sdy, WXPayEntryActivity.class);
		MyCaseActivity cases = next(sdy, MyCaseActivity.class);
		assertTrue(sdy.isFinishing());
		ReflectionHelpers.callInstanceMethod(sdy, "performDestroy"); // Android ends the finished order screen
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup(); // a later WeChat answer
		// The destroyed order screen starts nothing when the late answer arrives.
		assertNull(shadowOf(sdy).getNextStartedActivity());
		// Unpaid, so the order stays in tab status 1.
		OrderDetailActivity detail = openRow(cases, 1, OrderDetailActivity.class);
		Env.until(() -> "文殊院网点".equals(text(detail, R.id.tv_net_name)));
	}

	@Test
	public void newOrderThroughALockerUnpaidByAlipay() {
		home(Env.newUser());
		SdyOrderActivity sdy = sendThroughLocker("玉林网点", R.id.rb_alipay);
		PayDemoActivity pay = next(sdy, PayDemoActivity.class);
		// The Alipay screen finishes itself, and control returns to the order screen.
		Env.until(() -> pay.isFinishing());
		back(pay, sdy);
		OrderDetailActivity detail = openRow(next(sdy, MyCaseActivity.class), 1, OrderDetailActivity.class);
		Env.until(() -> "玉林网点".equals(text(detail, R.id.tv_net_name)));
	}
}
