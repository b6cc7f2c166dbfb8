/*
 * Exercises the wallet screens against the test server: totals, top-up by WeChat and by Alipay,
 * withdrawal to a chosen bank, the bill and credit logs with paging and refresh, and a new user's
 * coupons. Server state is set up with model calls under Env.await and then read back through the
 * screens or through kept(). toast, rows, footer and pull wrap the waits and list handling the
 * screens share, with XListView's header and load-more footer left out of the counts. Only the
 * test that names PaidAlipay in its Config gets PayTask's pay answered as paid; the others reach
 * the real payment code.
 */
package com.talralio.bubudao;

import static com.talralio.bubudao.Env.await;
import static com.talralio.bubudao.Env.back;
import static com.talralio.bubudao.Env.home;
import static com.talralio.bubudao.Env.next;
import static com.talralio.bubudao.Env.text;
import static com.talralio.bubudao.Env.topUp;
import static com.talralio.bubudao.Env.type;
import static com.talralio.bubudao.Env.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.external.maxwin.view.XListView;
import com.talralio.bubudao.activity.BankActivity;
import com.talralio.bubudao.activity.BillActivity;
import com.talralio.bubudao.activity.CashingActivity;
import com.talralio.bubudao.activity.ChargeActivity;
import com.talralio.bubudao.activity.CouponActivity;
import com.talralio.bubudao.activity.CreditActivity;
import com.talralio.bubudao.activity.ExplainActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.MyDateActivity;
import com.talralio.bubudao.activity.MyWalletActivity;
import com.talralio.bubudao.entity.USER;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.GoodsModel;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.pay.alipay.PayDemoActivity;
import com.talralio.bubudao.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Before
	public void setUp() {
		Env.fresh();
	}

	/** Alipay answering paid, as only a test may make it. */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			// Gives the result string with status 9000 and empty memo and result, which the test
			// expects the app to take as paid.
			return "resultStatus={9000};memo={};result={}";
		}
	}

	/**
	 * Opens the wallet from the home screen.
	 */
	private static MyWalletActivity wallet() {
		MainActivity main = home();
		main.findViewById(R.id.ll_my_wallet).performClick();
		return next(main, MyWalletActivity.class);
	}

	private static String toast() {
		// Waits for any toast, then resets, so the next call waits for a new toast and cannot
		// return the same text twice.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		until(() -> list.getAdapter() != null);
		// Header and footer are subtracted so the count is entries only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The "加载更多" row of an XListView, or null while loading more is off. */
	private static View footer(XListView list) {
		ListAdapter all = list.getAdapter();
		// The footer is the last adapter item; its first child is hidden while no more pages are
		// left, so after all 12 bills are loaded this returns null.
		View row = ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
		return row.getVisibility() == View.VISIBLE ? row : null;
	}

	/** Drags the list down from its top, as a pull to refresh. */
	private static void pull(XListView list) {
		// Scrolls up at most 20 times, idling the main looper 20 ms each time so the scroll
		// settles, until the first row shows; the drag from y 10 to y 200 then starts the refresh.
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
	}

	/** The user as the server keeps it now. */
	private static USER kept() {
		UserInfoModel info = new UserInfoModel(Env.app());
		// Fetches the user's record from the server, sending coordinates with the request.
		await(info, () -> info.getInfo("30.657", "104.066"));
		return info.user;
	}

	/** Reads a private field of the screen, or sets it when a value is given. */
	private static Object field(Object screen, String name, Object value) throws Exception {
		Field f = screen.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Only a non-null value is set, so this cannot clear a field; it always returns the
		// field's current value.
		if (value != null) {
			f.set(screen, value);
		}
		return f.get(screen);
	}

	@Test
	public void walletShowsWhatTheServerKeeps() {
		Env.newUser();
		topUp("50");
		ChargeModel out = new ChargeModel(Env.app());
		// Withdrawing 20 of 50 leaves 30 available and 20 frozen; the total shows their sum.
		await(out, () -> out.takeOutMoney("张三", "招商银行", "6225880000000000", "13800000000", "20"));
		MyWalletActivity wallet = wallet();
		assertEquals("50.00", text(wallet, R.id.tv_total_money));
		assertEquals("30.00", text(wallet, R.id.tv_account_balance));
		assertEquals("20.00", text(wallet, R.id.tv_account_frozen));
	}

	@Test
	public void topUpByWeChatRaisesTheBalanceOnlyWhenPaid() throws Exception {
		Env.newUser();
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.btn_charge).performClick();
		ChargeActivity charge = next(wallet, ChargeActivity.class);
		charge.findViewById(R.id.btn_charge).performClick();
		assertEquals("请输入充值金额", toast());
		// The real WeChat API object, kept so the proxy can forward every call to it.
		Object wx = field(charge, "msgApi", null); // to see the request WeChat gets
		PayReq[] sent = new PayReq[1];
		field(charge, "msgApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> {
					// Records the last PayReq passed to any method, keeping the earlier one when
					// the argument is something else.
					sent[0] = args[0] instanceof PayReq ? (PayReq) args[0] : sent[0];
					return method.invoke(wx, args);
				}));
		type(charge, R.id.et_money, "20");
		charge.findViewById(R.id.btn_charge).performClick();
		until(() -> shadowOf(charge).peekNextStartedActivity() != null);
		Intent answer = shadowOf(charge).peekNextStartedActivity();
		assertTrue(next(charge, WXPayEntryActivity.class).isFinishing()); // the stand-in: unpaid
		assertFalse(charge.isFinishing());
		// The request WeChat got carries the sign the model received from the server.
		assertEquals(((ChargeModel) field(charge, "chargeModel", null)).wxpay.sign, sent[0].sign);
		assertEquals("0.00", kept().accountBalance);

		// WeChat pays: its server tells the app's server, its app answers the app.
		ChargeModel notice = new ChargeModel(Env.app());
		// The server is told the prepay id was paid; the open wallet keeps showing zero until it
		// reloads.
		await(notice, () -> notice.aliReturenUrl(sent[0].prepayId, "SUCCESS"));
		assertEquals("0.00", text(wallet, R.id.tv_account_balance));
		// Replays the WeChat answer with error code 0, which is what ends the top-up screen.
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(answer).putExtra("_wxapi_baseresp_errcode", 0)).setup();
		assertTrue(charge.isFinishing());
		back(charge, wallet);
		// Back on the wallet, the balance reloads to the 20 paid.
		until(() -> "20.00".equals(text(wallet, R.id.tv_account_balance)));
	}

	@Test
	public void alipayUnpaidLeavesTheBalance() {
		Env.newUser();
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.btn_charge).performClick();
		ChargeActivity charge = next(wallet, ChargeActivity.class);
		// An amount of 0 is refused before any payment starts.
		type(charge, R.id.et_money, "0");
		charge.findViewById(R.id.rb_alipay).performClick();
		charge.findViewById(R.id.btn_charge).performClick();
		assertEquals("请输入正确的金额", toast());
		type(charge, R.id.et_money, "30");
		charge.findViewById(R.id.btn_charge).performClick();
		PayDemoActivity pay = next(charge, PayDemoActivity.class);
		until(pay::isFinishing);
		back(pay, charge);
		// The real Alipay path fails here, and the top-up screen stays open.
		assertEquals("支付失败", toast());
		assertFalse(charge.isFinishing());
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
	public void topUpByAlipayRaisesTheBalance() {
		Env.newUser();
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.btn_charge).performClick();
		ChargeActivity charge = next(wallet, ChargeActivity.class);
		type(charge, R.id.et_money, "30");
		charge.findViewById(R.id.rb_alipay).performClick();
		charge.findViewById(R.id.btn_charge).performClick();
		PayDemoActivity pay = next(charge, PayDemoActivity.class);
		until(pay::isFinishing);
		back(pay, charge);
		assertTrue(charge.isFinishing());
		back(charge, wallet);
		until(() -> "30.00".equals(text(wallet, R.id.tv_account_balance)));
		assertEquals("30.00", text(wallet, R.id.tv_total_money));
	}

	@Test
	public void withdrawToAChosenBank() {
		Env.newUser();
		topUp("100");
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.btn_cashing).performClick();
		CashingActivity cashing = next(wallet, CashingActivity.class);
		type(cashing, R.id.et_name, "张三");
		type(cashing, R.id.et_card, "6225880000000000");
		type(cashing, R.id.et_phone, "13800000000");
		// 500 is more than the 100 balance, but the missing bank is reported first.
		type(cashing, R.id.et_money, "500");
		cashing.findViewById(R.id.btn_cashing).performClick();
		assertEquals("请完善信息", toast());

		cashing.findViewById(R.id.tv_bank).performClick();
		BankActivity bank = next(cashing, BankActivity.class);
		ListView banks = (ListView) bank.findViewById(R.id.lv_bank);
		// Waits for the bank rows from the server; row 1 is then picked.
		until(() -> banks.getChildCount() > 1);
		bank.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择一家银行", toast());
		banks.getChildAt(1).findViewById(R.id.rb_bank).performClick();
		bank.findViewById(R.id.btn_sure).performClick();
		back(bank, cashing);
		assertEquals("中国建设银行", text(cashing, R.id.tv_bank));

		cashing.findViewById(R.id.btn_cashing).performClick();
		// With the bank chosen, the 500 exceeds the balance; 40 passes, leaving 60 available and
		// 40 frozen.
		assertEquals("余额不足", toast());
		type(cashing, R.id.et_money, "40");
		cashing.findViewById(R.id.btn_cashing).performClick();
		until(cashing::isFinishing);
		assertEquals("提现成功", toast());
		assertEquals("60.00", kept().accountBalance);
		assertEquals("40.00", kept().accountFrozen);
	}

	@Test
	public void billsPageAndRefresh() {
		Env.newUser();
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.tv_setting).performClick();
		BillActivity empty = next(wallet, BillActivity.class);
		XListView list = (XListView) empty.findViewById(R.id.lv_bill);
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_null).getVisibility());

		// Eleven top-ups of 1 to 11 and one withdrawal of 5 make 12 bills: a first page of 10 and
		// two more.
		for (int i = 1; i <= 11; i++) {
			topUp(String.valueOf(i));
		}
		ChargeModel out = new ChargeModel(Env.app());
		await(out, () -> out.takeOutMoney("张三", "招商银行", "6225880000000000", "13800000000", "5"));
		wallet.findViewById(R.id.tv_setting).performClick();
		BillActivity bills = next(wallet, BillActivity.class);
		XListView lv = (XListView) bills.findViewById(R.id.lv_bill);
		until(() -> rows(lv) == 10);
		assertEquals(View.GONE, bills.findViewById(R.id.iv_null).getVisibility());
		// Position 1, the first entry after the header, is the newest bill, the withdrawal.
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("提现", cell(first, R.id.tv_action));
		assertEquals("-5.00", cell(first, R.id.tv_tixian));
		footer(lv).performClick();
		until(() -> rows(lv) == 12);
		// Position 12 is the last of the 12 entries, the oldest top-up of 1.
		View last = lv.getAdapter().getView(12, null, lv);
		assertEquals("+1.00", cell(last, R.id.tv_charge));
		assertEquals(null, footer(lv));
		pull(lv);
		// A refresh returns to the first 10 with load-more shown again.
		until(() -> rows(lv) == 10 && footer(lv) != null);
	}

	/** n finished and rated deliveries of a new approved courier, who is logged in after. */
	private static void deliveries(int n) {
		Env.newUser();
		// The sender's balance covers the n orders paid with 0 as their amount.
		topUp("500");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			GoodsModel goods = Env.newOrder("13800000002");
			ChargeModel pay = new ChargeModel(Env.app());
			await(pay, () -> pay.balancePayOrder(goods.order.orderId, "0"));
			ids.add(goods.order.orderId);
		}
		// The new courier stays logged in after this helper, so later calls act as the courier.
		Env.newUser(2);
		OrderModel orders = new OrderModel(Env.app());
		for (String id : ids) {
			await(orders, () -> orders.courierGetOrder(id));
			await(orders, () -> orders.uploadGoodsPic(id, Env.SERVER.base() + "/BuBuDao/static/a.png", 1));
			await(orders, () -> orders.receiverGetPassword(id));
			await(orders, () -> orders.courierArrive(id, Env.SERVER.pickupCode(id)));
			// The courier rates both sides of each delivery after it arrives.
			await(orders, () -> orders.evaluateSender(id, "", "张三", 5, "好", "李四", 5, "好"));
		}
	}

	@Test
	public void creditLogPagesAndExplains() {
		deliveries(6);
		MainActivity main = home();
		main.findViewById(R.id.iv_head).performClick();
		MyDateActivity profile = next(main, MyDateActivity.class);
		profile.findViewById(R.id.ll_credit).performClick();
		CreditActivity credit = next(profile, CreditActivity.class);
		// Six deliveries give a credit of 72 and fill more than one page of the log.
		assertEquals("72", text(credit, R.id.tv_credit));
		XListView lv = (XListView) credit.findViewById(R.id.lv_credit);
		until(() -> rows(lv) == 10);
		assertEquals("评价寄件人", cell(lv.getAdapter().getView(1, null, lv), R.id.tv_credit_desc));
		footer(lv).performClick();
		until(() -> rows(lv) == 12);
		assertEquals("+10", cell(lv.getAdapter().getView(12, null, lv), R.id.tv_credit_score));
		pull(lv);
		until(() -> rows(lv) == 10);

		credit.findViewById(R.id.tv_setting).performClick();
		ExplainActivity explain = next(credit, ExplainActivity.class);
		until(() -> text(explain, R.id.tv_content).contains("信用积分"));
	}

	@Test
	public void couponsOfANewUser() {
		Env.newUser();
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.ll_coupon).performClick();
		CouponActivity coupons = next(wallet, CouponActivity.class);
		ListView lv = (ListView) coupons.findViewById(R.id.lv_coupon);
		until(() -> lv.getAdapter() != null);
		// Two adapter items; position 1 is read as a coupon of 10.00, still unused.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("¥10.00", cell(row, R.id.tv_coupon_value));
		assertEquals("未使用", cell(row, R.id.tv_coupon_state));
	}
}
