/*
 * Drives the sending flow end to end under Robolectric against the test server behind Env, from
 * the home screen through the send form, address search and map, goods details, delivery type and
 * quote, then payment and the My Orders tabs and order details. Each test starts from Env.fresh
 * with a newly registered user. The private helpers each perform one user step and return the
 * screen that step opens through Env.next, so they must be called in the order the screens open.
 * Replies from the server are waited for with Env.until or Env.await, not with fixed delays. Every
 * test gets the fake Contacts provider, and the default time zone is put back after each test
 * because the pickup-time helper changes it.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.await;
import static com.talralio.bubudao.Env.back;
import static com.talralio.bubudao.Env.home;
import static com.talralio.bubudao.Env.next;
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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.talralio.bubudao.activity.BoxActivity;
import com.talralio.bubudao.activity.CaculateResultActivity;
import com.talralio.bubudao.activity.ChooseTypeActivity;
import com.talralio.bubudao.activity.CouponActivity;
import com.talralio.bubudao.activity.EvaluateCourierActivity;
import com.talralio.bubudao.activity.ExceptionActivity;
import com.talralio.bubudao.activity.FeedBackActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.MapActivity;
import com.talralio.bubudao.activity.MyCaseActivity;
import com.talralio.bubudao.activity.OrderDetailActivity;
import com.talralio.bubudao.activity.RouteActivity;
import com.talralio.bubudao.activity.SearchActivity;
import com.talralio.bubudao.activity.SearchResultActivity;
import com.talralio.bubudao.activity.SendActivity;
import com.talralio.bubudao.activity.SendDetailActivity;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.dialog.IsIssueDialog;
import com.talralio.bubudao.dialog.PromptDialog;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.pay.alipay.PayDemoActivity;
import com.talralio.bubudao.utils.NumberPicker;
import com.talralio.bubudao.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
	/**
	 * Captured when the class loads, before any test switches to GMT+8, so tearDown can restore
	 * it; without that, later tests in the same JVM would see the changed default zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@Before
	public void setUp() {
		Env.fresh();
		// Registers the fake Contacts provider under the contacts authority, so the Uri that
		// contact() hands back to the send form is answered from ROWS.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
	}

	/**
	 * The send tile on the home screen starts the send form, and next returns the activity for
	 * that started intent.
	 */
	private static SendActivity send(MainActivity main) {
		main.findViewById(R.id.ll_send).performClick();
		return next(main, SendActivity.class);
	}

	/** An order of the logged-in user, paid from the balance. */
	private static String paidOrder() {
		// The receiver's number becomes the order's receiver, and the balance payment needs enough
		// money on the account, so callers top up first.
		GoodsModel goods = Env.newOrder("13800000002");
		ChargeModel charge = new ChargeModel(Env.app());
		await(charge, () -> charge.balancePayOrder(goods.order.orderId, "9"));
		return goods.order.orderId;
	}

	/** A courier grabs the order, then (steps 2) picks it up, then (steps 3) delivers it. */
	private static void courier(String courier, String sender, String orderId, int steps) {
		// OrderModel calls act as the logged-in user, so the courier logs in on the same device
		// before grabbing the order. With steps 1 only the grab is done; 2 adds the goods photo; 3
		// also fetches the receiver's password and reports arrival with the pickup code the server
		// holds for the order.
		Env.logIn(courier, "secret1", "test-device");
		OrderModel m = new OrderModel(Env.app());
		await(m, () -> m.courierGetOrder(orderId));
		if (steps > 1) {
			await(m, () -> m.uploadGoodsPic(orderId, Env.SERVER.base() + "/BuBuDao/static/goods.png", 1));
		}
		if (steps > 2) {
			await(m, () -> m.receiverGetPassword(orderId));
			await(m, () -> m.courierArrive(orderId, Env.SERVER.pickupCode(orderId)));
		}
		// Logs the sender back in, so the screens the test opens afterwards belong to the sender
		// again.
		Env.logIn(sender, "secret1", "test-device");
	}

	/** The search screen for one side of the send form. */
	private static SearchActivity search(SendActivity send, int field) {
		// The address fields are not edited in place; clicking one opens the search screen for
		// that side.
		send.findViewById(field).performClick();
		return next(send, SearchActivity.class);
	}

	/** Types a keyword on the search screen and takes the first suggestion. */
	private static SearchResultActivity suggest(SearchActivity search, String keyword) {
		type(search, R.id.et_search, keyword);
		SearchResultActivity result = next(search, SearchResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.lv_result);
		// Suggestions arrive from the server in the background; clicking row 0 before the adapter
		// has a row would select nothing.
		Env.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		return result;
	}

	/** Searches an address, takes the first suggestion and confirms it on the map. */
	private static void address(SendActivity send, int field, String keyword, String detail) {
		SearchActivity search = search(send, field);
		SearchResultActivity result = suggest(search, keyword);
		// The suggestion click opens the map screen, where the house number is added and
		// confirmed.
		MapActivity map = next(result, MapActivity.class);
		type(map, R.id.et_location_detail, detail);
		map.findViewById(R.id.tv_setting).performClick();
		// Unwinds the three screens innermost first, so each gets its result back and the send
		// form ends with the chosen address.
		back(map, result);
		back(result, search);
		back(search, send);
	}

	/** The send form filled (names and phones typed, addresses searched). */
	private static SendActivity filled(MainActivity main, String receiverPhone) {
		// The sender's phone is fixed; only the receiver's is a parameter, so tests can make it
		// clash with the sender or the logged-in user.
		SendActivity send = send(main);
		type(send, R.id.tv_send_name, "张三");
		type(send, R.id.tv_send_number, "13800000001");
		type(send, R.id.et_get_name, "李四");
		type(send, R.id.et_get_number, receiverPhone);
		address(send, R.id.et_send_address, "春熙路", "1号");
		address(send, R.id.et_get_address, "天府广场", "2号");
		return send;
	}

	private static SendDetailActivity goods(MainActivity main) {
		// The form passes its checks here, so the next button opens the goods screen.
		SendActivity send = filled(main, "13800000002");
		send.findViewById(R.id.btn_next).performClick();
		return next(send, SendDetailActivity.class);
	}

	/** Picks a row of a PickerDialog once its list has come from the server. */
	private static void pick(Activity activity, int id, int row) {
		// Each attempt clicks the row, which opens a new picker dialog. If that dialog's list is
		// still empty because the server has not answered, it is dismissed so the next attempt's
		// dialog becomes the latest one, and the attempt is repeated.
		Env.until(() -> {
			activity.findViewById(id).performClick();
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select);
			if (list.getCount() == 0) {
				ShadowDialog.getLatestDialog().dismiss();
				return false;
			}
			// The dialog's list is not laid out, so the row view is built through the adapter and
			// its text view is clicked, which is what picks the entry.
			list.getAdapter().getView(row, null, list).findViewById(R.id.tv_select_content).performClick();
			return true;
		});
	}

	/** The goods screen filled (value in 元, advance money or null) and sent on. */
	private static ChooseTypeActivity choose(SendDetailActivity detail, String value, String advance) {
		// Category row 0 and transport row 1, which the goods test reads back as the shown
		// category and transport labels.
		pick(detail, R.id.ll_cate, 0);
		pick(detail, R.id.ll_transport, 1);
		type(detail, R.id.et_goods_name, "合同");
		type(detail, R.id.tv_weight, "2");
		type(detail, R.id.et_price, value);
		// Checking the box is what enables the advance field; the goods-rules test shows it
		// cleared and disabled once unchecked.
		if (advance != null) {
			((CheckBox) detail.findViewById(R.id.cb_money)).setChecked(true);
			type(detail, R.id.et_money, advance);
		}
		detail.findViewById(R.id.btn_calculation).performClick();
		return next(detail, ChooseTypeActivity.class);
	}

	/** The face-to-face quote of a new order of goods worth 100 元. */
	private static CaculateResultActivity quote(MainActivity main) {
		// iv_face is the face-to-face delivery option; the locker option iv_sdy leads to
		// BoxActivity instead.
		ChooseTypeActivity choose = choose(goods(main), "100", null);
		choose.findViewById(R.id.iv_face).performClick();
		return next(choose, CaculateResultActivity.class);
	}

	/** Issues (or pays) the order on the quote screen, paying the given way. */
	private static void issue(CaculateResultActivity calc, int way) {
		((RadioButton) calc.findViewById(way)).setChecked(true);
		// Which radio button is checked decides the path: balance opens the confirm dialog, WeChat
		// and Alipay start their pay screens, and with none checked the order is only created.
		calc.findViewById(R.id.btn_issue).performClick();
	}

	private static Dialog dialog(Class<? extends Dialog> type) {
		// Waits for a showing dialog of the wanted type, so a progress dialog or an earlier dialog
		// still counted as latest is not returned instead.
		Env.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static MyCaseActivity cases(MainActivity main) {
		// Opens My Orders from the home screen.
		main.findViewById(R.id.ll_my_case).performClick();
		return next(main, MyCaseActivity.class);
	}

	/** Opens a tab of My Orders; its list once a page has come. */
	private static ListView tab(MyCaseActivity cases, int tab) {
		((RadioGroup) cases.findViewById(R.id.rg_nav_content)).getChildAt(tab).performClick();
		// A tab's fragment and list exist only once the pager has made that page and its first
		// page of orders has arrived, so list() may return null until then.
		Env.until(() -> list(cases, tab) != null && list(cases, tab).getAdapter() != null);
		return list(cases, tab);
	}

	private static ListView list(MyCaseActivity cases, int tab) {
		// The tag follows the "android:switcher:<pager id>:<position>" form that the support
		// FragmentPagerAdapter gives the fragments it creates.
		Fragment f = cases.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.order_list);
	}

	private static int rows(ListView list) {
		// Subtracts the refresh header and the load-more footer, so the count is orders only; for
		// example an adapter count of 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls the list down, as a user refreshes it, and waits for the new page. */
	private static void pull(ListView list) {
		ListAdapter before = list.getAdapter();
		// A press at the top followed by a release 200 pixels lower reads as a downward drag,
		// which starts the list's refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 200, 0));
		// A new page replaces the adapter, so an identity comparison with the one held before
		// tells when it has come.
		Env.until(() -> list.getAdapter() != before);
	}

	/** The detail screen of a row of the tab's list, once the detail has come. */
	private static OrderDetailActivity detail(MyCaseActivity cases, int tab, int row) {
		// Position 0 is the list's header, so order rows start at 1.
		shadowOf(tab(cases, tab)).performItemClick(row + 1);
		OrderDetailActivity detail = next(cases, OrderDetailActivity.class);
		// The order number is filled only when the detail request has answered.
		Env.until(() -> text(detail, R.id.tv_ordersn).length() > 0);
		return detail;
	}

	private static void assertTab(MyCaseActivity cases, int tab, int count) {
		// The tab index is compared with the checked button's id, so this holds only while the nav
		// buttons carry their positions as ids.
		assertEquals(tab, ((RadioGroup) cases.findViewById(R.id.rg_nav_content)).getCheckedRadioButtonId());
		assertEquals(count, rows(tab(cases, tab)));
	}

	/** Picks a contact for a side of the form, as the phone's contact picker answers. */
	private static void contact(SendActivity send, int button, int row) {
		// The button starts the contact picker; receiveResult answers that intent as the picker
		// would, with a phone Uri ending in the row number. Row 0 yields the first entry of ROWS
		// and row 1 the second, as the first test checks.
		send.findViewById(button).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "" + row)));
	}

	/** The pickup-time dialog, with the day and hour wheels turned as a user turns them. */
	private static Dialog time(SendActivity send, int day, int hour) {
		// The phone's clock and zone in 成都 (the host's framework clock starts at zero).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// GMT+8 makes the day and hour labels and the returned milliseconds match the Calendar the
		// tests compute in GMT+8; tearDown restores the zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		send.findViewById(R.id.ll_get_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The hour is set first and the day last, so a day change can replace the hour list after
		// the hour was chosen; the second test reads the hour back from the wheel for that reason.
		turn((NumberPicker) dialog.findViewById(R.id.picker_hour), hour);
		turn((NumberPicker) dialog.findViewById(R.id.picker_day), day);
		return dialog;
	}

	private static void turn(NumberPicker picker, int value) {
		// setValue on a NumberPicker does not call its value-change listener, so the listener is
		// taken from the shadow and called by hand with the old and new values, as a scroll by a
		// user would.
		int old = picker.getValue();
		picker.setValue(value);
		((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void senderAndReceiverFromContactsWithAPickupTime() {
		Env.newUser();
		SendActivity send = send(home());
		contact(send, R.id.iv_contacts, 0);
		contact(send, R.id.iv_get_contacts, 1);
		// The sender name comes from contact row 0, the receiver number from row 1.
		assertEquals("王五", text(send, R.id.tv_send_name));
		assertEquals("13800000006", text(send, R.id.et_get_number));
		address(send, R.id.et_send_address, "春熙路", "1号");
		address(send, R.id.et_get_address, "天府广场", "2号");
		// Day index 1 is tomorrow and hour index 10 is 10时 on that day's list.
		time(send, 1, 10).findViewById(R.id.btn_commit).performClick();
		assertEquals("明天 10时 00分", text(send, R.id.tv_get_time));
		send.findViewById(R.id.btn_next).performClick();
		SendDetailActivity detail = next(send, SendDetailActivity.class);
		Intent in = detail.getIntent();
		assertEquals("赵六", in.getStringExtra("receiverName"));
		assertEquals("成都市 天府广场2号", in.getStringExtra("receiverLocationDetail"));
		// at uses the default zone, which time() has set to GMT+8. clear() zeroes the seconds and
		// milliseconds, and the lenient Calendar rolls DAY_OF_MONTH + 1 over a month end, so 31
		// January becomes 1 February.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")), at = Calendar.getInstance();
		at.clear();
		at.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 10, 0);
		assertEquals("" + at.getTimeInMillis(), in.getStringExtra("receivingGoodsTime"));
	}

	@Test
	public void pickupTimeIsHalfAnHourAheadAndWhatIsShown() {
		Env.newUser();
		SendActivity send = filled(home(), "13800000002");
		// 立即取货: now and half an hour, in milliseconds as every other time.
		long before = System.currentTimeMillis();
		time(send, 0, 0).findViewById(R.id.btn_commit).performClick();
		send.findViewById(R.id.btn_next).performClick();
		long at = Long.parseLong(shadowOf(send).getNextStartedActivity().getStringExtra("receivingGoodsTime"));
		assertTrue(at >= before + 1800000 && at <= System.currentTimeMillis() + 1800000);
		// A time today less than half an hour ahead is refused and the dialog stays.
		Dialog early = time(send, 0, 1);
		early.findViewById(R.id.btn_commit).performClick();
		assertEquals("你选择的时间不能低于当前时间半个小时", ShadowToast.getTextOfLatestToast());
		assertTrue(early.isShowing());
		// Another day swaps the hour list: the hour taken is the one the wheel then shows.
		Dialog later = time(send, 2, 6);
		NumberPicker hour = (NumberPicker) later.findViewById(R.id.picker_hour);
		// The hour label is read after the day was turned, since turning the day may have swapped
		// the hour list.
		String shown = hour.getDisplayedValues()[hour.getValue()];
		later.findViewById(R.id.btn_commit).performClick();
		assertEquals("后天 " + shown + " 00分", text(send, R.id.tv_get_time));
		assertFalse(later.isShowing());
	}

	@Test
	public void sendFormRefusesMistakes() {
		String me = Env.newUser();
		SendActivity send = filled(home(), "13800000002");
		// Each case holds the sender name, sender phone, receiver phone and the refusal toast
		// expected; the third uses the logged-in user's own number as receiver.
		String[][] cases = { { "", "13800000001", "13800000002", "请输入送货人姓名" },
				{ "张三", "13800000002", "13800000002", "发件人和收件人不能相同" },
				{ "张三", "13800000001", me, "快递员和收货人的电话号码不能相同" },
				{ "张三", "1380000", "13800000002", "请输入正确的送货人电话" } };
		for (String[] c : cases) {
			type(send, R.id.tv_send_name, c[0]);
			type(send, R.id.tv_send_number, c[1]);
			type(send, R.id.et_get_number, c[2]);
			send.findViewById(R.id.btn_next).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A refused form starts no screen.
			assertNull(shadowOf(send).getNextStartedActivity());
		}
		// Outside 成都: the server refuses the sender's area, the app the receiver's city.
		Env.app().getSharedPreferences("userLocation", 0).edit().putString("city", "重庆市").commit();
		for (int field : new int[] { R.id.et_send_address, R.id.et_get_address }) {
			SearchResultActivity result = suggest(search(send, field), "解放碑");
			// Waits for that exact toast, then resets toasts so the second field's wait cannot be
			// satisfied by the first field's toast.
			Env.until(() -> "目前只开放了成都地区的服务".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			assertNull(shadowOf(result).getNextStartedActivity());
		}
	}

	@Test
	public void addressesAreSearchedSavedReusedAndDeleted() {
		Env.newUser();
		SendActivity send = send(home());
		address(send, R.id.et_send_address, "春熙路", "1号");
		assertEquals("成都市 春熙路1号", text(send, R.id.et_send_address));
		// The receiver takes the saved address as it is; the sender's is checked by the server.
		for (int field : new int[] { R.id.et_get_address, R.id.et_send_address }) {
			SearchActivity search = search(send, field);
			ListView saved = (ListView) search.findViewById(R.id.lv_history);
			assertEquals(1, saved.getAdapter().getCount());
			saved.getAdapter().getView(0, null, saved).findViewById(R.id.tv_key_wrod).performClick();
			// The sender's pick goes through the server, so the search screen finishes only after
			// its reply.
			Env.until(search::isFinishing);
			back(search, send);
		}
		assertEquals("成都市 春熙路1号", text(send, R.id.et_get_address));
		type(send, R.id.tv_send_name, "张三");
		type(send, R.id.tv_send_number, "13800000001");
		type(send, R.id.et_get_name, "李四");
		type(send, R.id.et_get_number, "13800000002");
		send.findViewById(R.id.btn_next).performClick();
		// Both sides now hold the same address, which the form refuses.
		assertEquals("发件地址和收件地址不能相同", ShadowToast.getTextOfLatestToast());

		SearchActivity search = search(send, R.id.et_get_address);
		ListView saved = (ListView) search.findViewById(R.id.lv_history);
		// Deleting from the list updates it at once, and a newly opened search screen shows no
		// saved address either, so the deletion was stored.
		saved.getAdapter().getView(0, null, saved).findViewById(R.id.key_word_delete).performClick();
		assertEquals(0, saved.getAdapter().getCount());
		assertEquals(0, ((ListView) search(send, R.id.et_get_address).findViewById(R.id.lv_history)).getCount());
	}

	@Test
	public void goodsAreDescribedWithPickersAndAnAdvance() {
		Env.newUser();
		// The balance must cover the advance, since the goods rules compare the advance with the
		// withdrawable amount.
		topUp("50");
		SendDetailActivity detail = goods(home());
		ChooseTypeActivity choose = choose(detail, "100", "30");
		assertEquals("文件", text(detail, R.id.tv_goods_cate));
		assertEquals("电动车", text(detail, R.id.tv_transport_type));
		Intent in = choose.getIntent();
		// The advance travels to the type screen as a flag of 1 and the amount as text.
		assertEquals(1, in.getIntExtra("isDianzi", 0));
		assertEquals("30", in.getStringExtra("dianziMoney"));
	}

	@Test
	public void goodsRulesRefuseAWrongAdvanceOrValue() {
		Env.newUser();
		topUp("50");
		SendDetailActivity detail = goods(home());
		// Clicking before anything is picked is refused for the missing category first.
		detail.findViewById(R.id.btn_calculation).performClick();
		assertEquals("请选择物品种类", ShadowToast.getTextOfLatestToast());
		pick(detail, R.id.ll_cate, 0);
		pick(detail, R.id.ll_transport, 0);
		type(detail, R.id.et_goods_name, "合同");
		type(detail, R.id.tv_weight, "2");
		CheckBox advance = (CheckBox) detail.findViewById(R.id.cb_money);
		// Each case is value, advance and expected toast; a null advance leaves the box unchecked,
		// an empty one checks it with no amount. With a 50 balance, an advance of 50 is refused,
		// so it must be strictly below the withdrawable amount; a value of 5000 is refused with or
		// without an advance.
		String[][] cases = { { "100", "", "垫资金额不能为空" }, { "100", "120", "垫资金额不能大于物品价值" },
				{ "100", "50", "垫资金额必须小于可体现金额" }, { "5000", "10", "物品价值不能大于5000" },
				{ "5000", null, "物品价值不能大于5000" } };
		for (String[] c : cases) {
			type(detail, R.id.et_price, c[0]);
			advance.setChecked(c[1] != null);
			if (c[1] != null) {
				type(detail, R.id.et_money, c[1]);
			}
			detail.findViewById(R.id.btn_calculation).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(detail).getNextStartedActivity());
		}
		// The last case unchecked the box, which clears and disables the advance field.
		assertEquals("", text(detail, R.id.et_money));
		assertFalse(detail.findViewById(R.id.et_money).isEnabled());
	}

	@Test
	public void quoteForFaceToFaceAndForALocker() {
		Env.newUser();
		ChooseTypeActivity choose = choose(goods(home()), "100", null);
		choose.findViewById(R.id.iv_face).performClick();
		CaculateResultActivity calc = next(choose, CaculateResultActivity.class);
		// With no tip and no advance the total equals the carriage, shown with two decimals and 元.
		assertTrue(text(calc, R.id.tv_carriage).matches("\\d+\\.\\d\\d元"));
		assertEquals(text(calc, R.id.tv_carriage), text(calc, R.id.tv_total_price));
		assertTrue(text(calc, R.id.tv_time).startsWith("约"));
		// The type screen is still open under the quote, so the locker option can be tried from
		// it; no order exists yet, hence an empty order number.
		choose.findViewById(R.id.iv_sdy).performClick();
		BoxActivity box = next(choose, BoxActivity.class);
		assertEquals(calc.getIntent().getStringExtra("totalMoney"), box.getIntent().getStringExtra("totalMoney"));
		assertEquals("", box.getIntent().getStringExtra("orderNo"));
	}

	@Test
	public void quoteScreenTipsCouponsAndCreatesTheOrder() {
		Env.newUser();
		MainActivity main = home();
		// Runs twice so the second order is counted beside the first on the server.
		for (int n = 1; n <= 2; n++) {
			CaculateResultActivity calc = quote(main);
			Env.until(() -> "有可用".equals(text(calc, R.id.tv_coupus)));
			// Total before any tip, taken from the text before 元.
			double total = Double.parseDouble(text(calc, R.id.tv_total_price).split("元")[0]);
			// Reducing at zero does not go below zero: one reduce and two adds give a tip of 2元.
			calc.findViewById(R.id.iv_reduce).performClick();
			calc.findViewById(R.id.iv_add).performClick();
			calc.findViewById(R.id.iv_add).performClick();
			assertEquals("2元", text(calc, R.id.et_tip));
			assertEquals("2元", text(calc, R.id.tv_gratuity));
			assertEquals((total + 2) + "元", text(calc, R.id.tv_total_price));
			calc.findViewById(R.id.ll_coupon).performClick();
			next(calc, CouponActivity.class);
			// No payment way is checked, so issuing only creates the order and starts no screen.
			calc.findViewById(R.id.btn_issue).performClick();
			OrderModel orders = new OrderModel(Env.app());
			// A final copy of the loop counter for the lambda.
			final int created = n;
			// Polls the server's order list until it holds as many orders as issued so far; the
			// newest at index 0 carries the 2元 tip as its fee.
			Env.until(() -> {
				await(orders, () -> orders.getMyOrder(1, 1, 1));
				return orders.orders.size() == created;
			});
			assertEquals(2.0, orders.orders.get(0).paySenderFee, 0);
			assertNull(shadowOf(calc).getNextStartedActivity());
		}
	}

	@Test
	public void payByBalanceAndAShortBalanceIsRefused() {
		Env.newUser();
		topUp("10");
		MainActivity main = home();
		CaculateResultActivity calc = quote(main);
		issue(calc, R.id.rb_balance);
		Dialog pay = dialog(IsIssueDialog.class);
		// The confirm dialog shows the 10 topped up.
		assertEquals("钱包余额:10.00元", ((TextView) pay.findViewById(R.id.tv_wallet_money)).getText().toString());
		pay.findViewById(R.id.btn_commit).performClick();
		// Paying opens My Orders on tab 1 with the one paid order.
		assertTab(next(calc, MyCaseActivity.class), 1, 1);

		CaculateResultActivity second = quote(main);
		issue(second, R.id.rb_balance);
		dialog(IsIssueDialog.class).findViewById(R.id.btn_commit).performClick();
		// The first order used the balance, so the second is refused.
		Env.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(second).getNextStartedActivity());

		// The payment request fails (the server has no such path): the screen stays.
		CaculateResultActivity third = quote(main);
		issue(third, R.id.rb_balance);
		String server = ServerConfig.WEB_URL;
		// Points requests at a path the server lacks only for this click, and the real address is
		// put back right after so the rest of the run uses it.
		ServerConfig.WEB_URL = Env.SERVER.base() + "/none/";
		dialog(IsIssueDialog.class).findViewById(R.id.btn_commit).performClick();
		ServerConfig.WEB_URL = server;
		Dialog paying = ShadowDialog.getLatestDialog();
		// The latest dialog is the one shown for the payment request; it closes when the request
		// fails.
		Env.until(() -> !paying.isShowing());
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	@Test
	public void payByWeChatLeavesTheOrderUnpaid() {
		Env.newUser();
		CaculateResultActivity calc = quote(home());
		issue(calc, R.id.rb_weixin);
		// The pay request is prepared in the background before the WeChat screen starts.
		Env.until(() -> shadowOf(calc).peekNextStartedActivity() != null);
		// Kept so the WeChat answer can be replayed after the quote screen has ended.
		Intent answer = shadowOf(calc).peekNextStartedActivity();
		next(calc, WXPayEntryActivity.class);
		// The quote screen also starts My Orders, on the unpaid tab with the one order.
		MyCaseActivity cases = next(calc, MyCaseActivity.class);
		assertTrue(calc.isFinishing());
		assertTab(cases, 0, 1);
		ReflectionHelpers.callInstanceMethod(calc, "performDestroy"); // Android ends the finished quote screen
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup(); // a later WeChat answer
		// The late answer starts nothing from the ended quote screen.
		assertNull(shadowOf(calc).getNextStartedActivity());
	}

	@Test
	public void payByAlipayLeavesTheOrderUnpaid() {
		Env.newUser();
		CaculateResultActivity calc = quote(home());
		issue(calc, R.id.rb_alipay);
		PayDemoActivity alipay = next(calc, PayDemoActivity.class);
		// The unshadowed Alipay screen finishes by itself, reported as cancelled.
		Env.until(alipay::isFinishing);
		back(alipay, calc);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTab(next(calc, MyCaseActivity.class), 0, 1);
	}

	@Test
	public void myOrdersTabsRefreshAndPage() {
		Env.newUser();
		topUp("20");
		// Eleven unpaid orders fill a first page of 10 with one left for the next; the twelfth
		// order is paid and goes to tab 1.
		for (int i = 0; i < 11; i++) {
			Env.newOrder("13800000002");
		}
		String paid = paidOrder();
		MyCaseActivity cases = cases(home());
		ListView unpaid = tab(cases, 0);
		assertEquals(10, rows(unpaid));
		ListAdapter first = unpaid.getAdapter();
		// Position 1 is the first order row, after the header.
		View row = first.getView(1, null, unpaid);
		assertEquals("9元", ((TextView) row.findViewById(R.id.order_price)).getText().toString());
		assertEquals("成都市锦江区春熙路1号", ((TextView) row.findViewById(R.id.order_init)).getText().toString());
		((ViewGroup) first.getView(first.getCount() - 1, null, unpaid)).getChildAt(0).performClick();
		Env.until(() -> unpaid.getAdapter() != first);
		assertEquals(11, rows(unpaid));
		// After loading more, the selection is on position 10, the first row of the second page.
		assertEquals(10, unpaid.getSelectedItemPosition()); // the first row of the new page
		// Scrolls up until the first row is visible, since the pull must start from the top of the
		// list.
		Env.until(() -> { // scrolled back to the top
			unpaid.scrollListBy(-unpaid.getHeight());
			return unpaid.getFirstVisiblePosition() == 0;
		});
		pull(unpaid);
		ListAdapter again = unpaid.getAdapter();
		((ViewGroup) again.getView(again.getCount() - 1, null, unpaid)).getChildAt(0).performClick();
		Env.until(() -> unpaid.getAdapter() != again);
		// Loading more again after the refresh lands on the same position.
		assertEquals(10, unpaid.getSelectedItemPosition()); // the same row after a refresh
		ListView waiting = tab(cases, 1);
		assertEquals(1, rows(waiting));
		// The order is cancelled elsewhere: a refresh no longer shows it.
		GoodsModel goods = new GoodsModel(Env.app());
		// Deleted directly on the server, so only a refresh can show the change.
		await(goods, () -> goods.deleteOrder(paid));
		pull(waiting);
		assertEquals(0, rows(waiting));
		// Pulled before its first page has come.
		((RadioGroup) cases.findViewById(R.id.rg_nav_content)).getChildAt(5).performClick();
		pull(list(cases, 5));
		assertEquals(1, rows(list(cases, 5)));
	}

	@Test
	public void unpaidOrderIsPaidOrDeletedFromItsDetail() {
		Env.newUser();
		topUp("20");
		Env.newOrder("13800000002");
		Env.newOrder("13800000003");
		MainActivity main = home();
		MyCaseActivity cases = cases(main);
		// Tab 0, row 0: one of the two unpaid orders.
		OrderDetailActivity detail = detail(cases, 0, 0);
		assertTrue(text(detail, R.id.tv_ordersn).endsWith("(待支付)"));
		assertEquals("9元", text(detail, R.id.tv_total_price));
		// From an unpaid order's detail the quote screen opens in pay-now mode, with the issue
		// button labelled for immediate payment.
		detail.findViewById(R.id.btn_case).performClick();
		CaculateResultActivity calc = next(detail, CaculateResultActivity.class);
		assertEquals("立即支付", text(calc, R.id.btn_issue));
		issue(calc, R.id.rb_balance);
		dialog(IsIssueDialog.class).findViewById(R.id.btn_commit).performClick();
		assertTab(next(calc, MyCaseActivity.class), 1, 1);

		// Refreshes tab 0 so it no longer shows the paid order before the other one is opened.
		pull(tab(cases, 0));
		OrderDetailActivity other = detail(cases, 0, 0);
		other.findViewById(R.id.btn_delete_order).performClick();
		dialog(PromptDialog.class).findViewById(R.id.btn_commit).performClick();
		// A deleted order lands on tab 5, and the unpaid tab of a newly opened My Orders is empty.
		assertTab(next(other, MyCaseActivity.class), 5, 1);
		assertEquals(0, rows(tab(cases(main), 0)));
	}

	@Test
	public void waitingOrdersAreCancelledAndTheCourierCalled() {
		// The courier is registered first so the sender is the user logged in afterwards; the
		// returned value is used as the courier's phone number.
		String courier = Env.newUser(2);
		String me = Env.newUser();
		topUp("20");
		// Two paid orders, of which the courier grabs only the second, so tab 1 keeps the first
		// and tab 2 holds the grabbed one.
		paidOrder();
		courier(courier, me, paidOrder(), 1);
		MainActivity main = home();
		OrderDetailActivity waiting = detail(cases(main), 1, 0);
		assertTrue(text(waiting, R.id.tv_ordersn).endsWith("(待抢单)"));
		waiting.findViewById(R.id.btn_cancle).performClick();
		dialog(PromptDialog.class).findViewById(R.id.btn_commit).performClick();
		// Cancelling a waiting order moves it to tab 5.
		assertTab(next(waiting, MyCaseActivity.class), 5, 1);

		OrderDetailActivity taken = detail(cases(main), 2, 0);
		assertTrue(text(taken, R.id.tv_ordersn).endsWith("(待收件)"));
		shadowOf(taken.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE); // the user allowed calls
		taken.findViewById(R.id.btn_call).performClick();
		// The call button dials the courier and the receiver row dials the receiver, each as a
		// tel: Uri.
		assertEquals("tel:" + courier, shadowOf(taken).getNextStartedActivity().getDataString());
		taken.findViewById(R.id.ll_call_reciver).performClick();
		assertEquals("tel:13800000002", shadowOf(taken).getNextStartedActivity().getDataString());
		taken.findViewById(R.id.btn_cancle).performClick();
		Dialog prompt = dialog(PromptDialog.class);
		prompt.findViewById(R.id.btn_commit).performClick();
		// For a grabbed order the first commit starts a phone call to the courier instead of
		// cancelling, and the button then reads as cancel order.
		Intent call = shadowOf(taken).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("取消订单", ((TextView) prompt.findViewById(R.id.btn_commit)).getText().toString());
		// The call returns cancelled; the second commit then cancels, and tab 5 now holds both
		// cancelled orders.
		shadowOf(taken).receiveResult(call, Activity.RESULT_CANCELED, null);
		prompt.findViewById(R.id.btn_commit).performClick();
		assertTab(next(taken, MyCaseActivity.class), 5, 2);
	}

	@Test
	public void deliveredOrderIsRatedOnceAndComplainedAbout() {
		String courier = Env.newUser(2);
		String me = Env.newUser();
		topUp("20");
		String id = paidOrder();
		// With steps 3 the order is delivered, so it shows on tab 4 as done.
		courier(courier, me, id, 3);
		MainActivity main = home();
		OrderDetailActivity done = detail(cases(main), 4, 0);
		assertTrue(text(done, R.id.tv_ordersn).endsWith("(已完成)"));
		done.findViewById(R.id.btn_evaluate).performClick();
		EvaluateCourierActivity rate = next(done, EvaluateCourierActivity.class);
		assertEquals(courier, text(rate, R.id.tv_courier));
		((RatingBar) rate.findViewById(R.id.rb_sender)).setRating(4);
		rate.findViewById(R.id.btn_commit).performClick();
		Env.until(rate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		back(rate, done);
		// After rating, the detail screen has finished too.
		assertTrue(done.isFinishing());

		OrderDetailActivity again = detail(cases(main), 4, 0);
		// The rated order's button now reads as rated, and clicking it only shows a toast.
		assertEquals("已评价", text(again, R.id.btn_evaluate));
		again.findViewById(R.id.btn_evaluate).performClick();
		assertEquals("只能评价一次", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
		again.findViewById(R.id.tv_setting).performClick();
		// The feedback screen gets the order id in its feed extra.
		assertEquals(id, next(again, FeedBackActivity.class).getIntent().getStringExtra("feed"));
	}

	@Test
	public void exceptionIsReportedWithAPhoto() {
		String courier = Env.newUser(2);
		String me = Env.newUser();
		topUp("20");
		// With steps 2 the goods photo is uploaded, so the order sits on tab 3 and the detail
		// shows the photo grid.
		courier(courier, me, paidOrder(), 2);
		OrderDetailActivity detail = detail(cases(home()), 3, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gv_pic).getVisibility());
		detail.findViewById(R.id.tv_setting).performClick();
		ExceptionActivity report = next(detail, ExceptionActivity.class);
		ListView types = (ListView) report.findViewById(R.id.exception_list);
		Env.until(() -> types.getAdapter() != null);
		// Picks the fourth exception type through the adapter's row view.
		types.getAdapter().getView(3, null, types).performClick();
		type(report, R.id.et_feed, "外包装破损");
		report.findViewById(R.id.iv_add).performClick();
		Intent camera = shadowOf(report).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Answers the camera intent with a 40 by 30 bitmap in the data extra, the form the capture
		// intent returns a thumbnail in.
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		report.findViewById(R.id.btn_submit).performClick();
		Env.until(report::isFinishing);
		assertEquals("申报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeShowsTheMarksAndDistances() {
		Env.newUser();
		Env.newOrder("13800000002");
		MainActivity main = home();
		// The route screen measures from the user's own place, so the test waits until the home
		// screen has stored a latitude.
		Env.until(() -> !Env.app().getSharedPreferences("userLatLng", 0).getString("lat", "").isEmpty());
		OrderDetailActivity detail = detail(cases(main), 0, 0);
		detail.findViewById(R.id.ll_route).performClick();
		RouteActivity route = next(detail, RouteActivity.class);
		// Three marks on the map; the first label is the user and the first distance is zero.
		assertEquals(3, ((MapView) route.findViewById(R.id.mv_route)).getMap().getOverlays().size());
		assertEquals("我", text(route, R.id.tv_ji));
		assertEquals("0公里", text(route, R.id.tv_one));
		assertEquals("1.97公里", text(route, R.id.tv_two));
	}

	/** The phone's contacts: row id → name, number. */
	public static class Contacts extends Env.Provider {
		/**
		 * Each row holds a name and a number, in that order.
		 */
		static final String[][] ROWS = { { "王五", "13800000005" }, { "赵六", "13800000006" } };

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// The first selection argument is parsed as the row index, and the row is added under
			// the columns the caller asked for; MatrixCursor.addRow throws if the caller asked for
			// other than two columns.
			cursor.addRow(ROWS[Integer.parseInt(args[0])]);
			return cursor;
		}
	}
}
