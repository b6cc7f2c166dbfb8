/*
 * Robolectric tests of the courier and merchant side: applying with ID data and photos, the review
 * progress screens, the nearby order list with paging and competing grabs, the new-order pop-up,
 * pickup with photos, delivery with the receiver's code, the finished order with fees and rating,
 * and the My Deliveries tabs. Setup state is made directly on the server through the model
 * classes, with each call awaited through Env.await, and only the screen under test is driven by
 * taps. Most helpers log a user in, so the order of calls decides whose session the next screen
 * sees.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.gridpasswordview.GridPasswordView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.talralio.bubudao.ImagePicker.ImagesGridActivity;
import com.talralio.bubudao.activity.ApplyActivity;
import com.talralio.bubudao.activity.BillDetails;
import com.talralio.bubudao.activity.BusinessApplyActivity;
import com.talralio.bubudao.activity.CompeleteDetail;
import com.talralio.bubudao.activity.DialogActivty;
import com.talralio.bubudao.activity.EvaluateActivity;
import com.talralio.bubudao.activity.ExceptionActivity;
import com.talralio.bubudao.activity.ExpressApplyActivity;
import com.talralio.bubudao.activity.GetGoodsActivity;
import com.talralio.bubudao.activity.GetOrderActivity;
import com.talralio.bubudao.activity.ImagePickerActivity;
import com.talralio.bubudao.activity.MainActivity;
import com.talralio.bubudao.activity.MyGetCaseActivity;
import com.talralio.bubudao.activity.MySendActivity;
import com.talralio.bubudao.activity.ProcessActivity;
import com.talralio.bubudao.activity.ProcessBusinessActivity;
import com.talralio.bubudao.activity.ReceiveOrderDetailActivity;
import com.talralio.bubudao.activity.RouteActivity;
import com.talralio.bubudao.entity.MORDER;
import com.talralio.bubudao.model.ApplyModel;
import com.talralio.bubudao.model.ChargeModel;
import com.talralio.bubudao.model.OrderModel;
import com.talralio.bubudao.model.UserInfoModel;
import com.talralio.bubudao.service.ShowOrderDialogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CourierTest {
	@Before
	public void setUp() {
		Env.fresh();
		AndroidImagePicker.getInstance().clearSelectedImages(); // a new process has picked nothing
	}

	/** n picture files on the phone, each its own width; the picture grid shows the last first, after its camera tile. */
	private static void photos(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			File file = File.createTempFile("photo", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Widths 1 to n give each file different bytes; with photos(3), grid position 1 is the
			// width-3 file, 2 the width-2 one and 3 the width-1 one, since position 0 is the
			// camera tile.
			Bitmap.createBitmap(1 + i, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Env.Media.pictures.add(file.getPath());
		}
	}

	/** Taps a photo slot of a form and picks the picture at grid position p. */
	private static void pick(Activity form, int slot, int p) {
		form.findViewById(slot).performClick();
		ImagesGridActivity grid = next(form, ImagesGridActivity.class);
		// Position 0 would hit the camera tile, so callers pass 1 and up.
		shadowOf((GridView) grid.findViewById(R.id.gv_images)).performItemClick(p);
	}

	/** Logs the user in again and caches the home data at a spot in 成都, as the home screen does. */
	private static void as(String phone) {
		// A fresh login is needed because newUser and paidOrders leave whichever user they made
		// logged in.
		Env.logIn(phone, "secret1", "test-device");
		UserInfoModel info = new UserInfoModel(Env.app());
		Env.await(info, () -> info.getInfo("30.657", "104.066"));
	}

	/** n orders of a new sender, paid from a top-up that came back through Alipay; newest first. */
	private static List<String> paidOrders(int n) {
		Env.newUser();
		// 200 covers the 9.00 balance payments of up to 22 orders; the tests ask for at most 11.
		Env.topUp("200");
		ChargeModel charge = new ChargeModel(Env.app());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Every order goes to receiver 13800000002, the number the pickup test later expects
			// to dial.
			String id = Env.newOrder("13800000002").order.orderId;
			Env.await(charge, () -> charge.balancePayOrder(id, "9.00"));
			// Inserting at 0 keeps the list newest first: orders made as A, B, C come back as [C,
			// B, A].
			ids.add(0, id);
		}
		return ids;
	}

	/** An order call of the logged-in user, once it succeeded. */
	private static void call(Consumer<OrderModel> call) {
		// Runs as whoever is logged in at that moment.
		OrderModel model = new OrderModel(Env.app());
		Env.await(model, () -> call.accept(model));
	}

	/** A paid order that a new courier (logged in after) grabbed. */
	private static String grabbed() {
		String id = paidOrders(1).get(0);
		// Leaves the courier logged in, so later calls run as the courier.
		as(Env.newUser(2));
		call(m -> m.courierGetOrder(id));
		return id;
	}

	private static void pickedUp(String id) {
		// One uploaded picture moves the order on to delivery, which later shows as (送货中).
		call(m -> m.uploadGoodsPic(id, Env.SERVER.base() + "/BuBuDao/static/goods.png", 1));
	}

	private static void delivered(String id) {
		// The receiver has to ask for the code first; the courier then arrives with the code the
		// server handed out for this order.
		call(m -> m.receiverGetPassword(id));
		call(m -> m.courierArrive(id, Env.SERVER.pickupCode(id)));
	}

	/** The list's own adapter, without the XListView's header and footer; null before it is set. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Without the unwrap, header and footer rows would count as items.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// -1 means no adapter yet, so until(count >= 0) waits for the first load, while 0 is a
		// loaded but empty list.
		return rows(list) == null ? -1 : rows(list).getCount();
	}

	/** A view of a row of the list. */
	private static View row(ListView list, int i, int id) {
		// A new row view is built on each call, so clicks act on a throwaway copy of the row
		// rather than the one on screen.
		return rows(list).getView(i, null, list).findViewById(id);
	}

	/** The order list of a tab of My Deliveries (1 待取件, 2 送货中, 3 已完成), once loaded. */
	private static ListView tab(MyGetCaseActivity cases, int category) {
		((RadioGroup) cases.findViewById(R.id.rg_nav_content)).getChildAt(category - 1).performClick();
		// Lets the tab switch and its fragment work run before the fragments are searched.
		Env.until(() -> true);
		for (Fragment f : cases.getSupportFragmentManager().getFragments()) {
			// getFragments may hold null slots; tabs are told apart by their category_id argument.
			if (f != null && f.getArguments().getInt("category_id") == category) {
				ListView list = (ListView) f.getView().findViewById(R.id.order_list);
				Env.until(() -> count(list) >= 0);
				return list;
			}
		}
		throw new AssertionError("no tab " + category);
	}

	private static void idle(int seconds) {
		// Moves simulated main-looper time forward, so delayed work within that span runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void courierAppliesWithAVehicleAndThreePhotos() throws IOException {
		String phone = Env.newUser();
		photos(3);
		ApplyActivity apply = open(ApplyActivity.class);
		apply.findViewById(R.id.iv_express).performClick();
		ExpressApplyActivity form = next(apply, ExpressApplyActivity.class);
		type(form, R.id.input_name, "王五");
		type(form, R.id.input_number, "110105194912310021"); // a wrong check digit
		type(form, R.id.input_phone, phone);
		type(form, R.id.input_name_urgent, "赵六");
		type(form, R.id.input_phone_urgent, "13800000000");
		form.findViewById(R.id.submit).performClick();
		// The ID is checked before the vehicle, agreement and photos: under checkIdCard's rule
		// 110105194912310021 sums to 167, 167 % 11 = 2 and CHECK_CHARS[2] is X, so only the 002X
		// ending passes.
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.input_number, "11010519491231002X");
		Env.until(() -> { // the vehicles arrive from the server
			form.findViewById(R.id.input_traffic).performClick();
			return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_house_renovation)).getCount() > 1;
		});
		// Row 1 of the vehicle dialog must be 电动车; the until above retries the tap until more than
		// one row has arrived.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_house_renovation)).performItemClick(1);
		assertEquals("电动车", text(form, R.id.input_traffic));
		form.findViewById(R.id.submit).performClick();
		assertEquals("请先同意《步步到配送员注册协议》", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
		pick(form, R.id.input_one_img, 1);
		pick(form, R.id.input_two_img, 2);
		form.findViewById(R.id.submit).performClick();
		// With two of the three slots filled, the form still refuses.
		assertEquals("请上传所有图片", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.input_three_img, 3);
		form.findViewById(R.id.submit).performClick();

		ProcessActivity process = next(form, ProcessActivity.class);
		assertEquals("您的资料正在审核中，请耐心等待", text(process, R.id.apply_text));
		// Whatever ProcessActivity returns, the form passes 111 on, and ApplyActivity finishes on
		// 111.
		shadowOf(form).receiveResult(process.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(111, shadowOf(form).getResultCode());
		shadowOf(apply).receiveResult(form.getIntent(), 111, null);
		assertTrue(apply.isFinishing());
	}

	@Test
	public void merchantAppliesWithFourPhotos() throws IOException {
		String phone = Env.newUser();
		photos(4);
		ApplyActivity apply = open(ApplyActivity.class);
		apply.findViewById(R.id.iv_business).performClick();
		BusinessApplyActivity form = next(apply, BusinessApplyActivity.class);
		type(form, R.id.edit_name, "王五");
		type(form, R.id.edit_num, "11010519491231002X");
		type(form, R.id.edit_phone, phone);
		type(form, R.id.input_name_urgent, "赵六");
		type(form, R.id.input_phone_urgent, phone);
		((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
		form.findViewById(R.id.edit_submit).performClick();
		// The address is checked before the urgent contact, whose number may not be the
		// applicant's own.
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_address, "成都市青羊区顺城大街8号");
		form.findViewById(R.id.edit_submit).performClick();
		assertEquals("紧急联络人不能填自己的号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.input_phone_urgent, "13800000000");
		// Four slots at grid positions 1 to 4, one for each file made by photos(4).
		pick(form, R.id.edit_img_one, 1);
		pick(form, R.id.edit_img_two, 2);
		pick(form, R.id.edit_img_three, 3);
		pick(form, R.id.edit_img_four, 4);
		form.findViewById(R.id.edit_submit).performClick();

		ProcessBusinessActivity process = next(form, ProcessBusinessActivity.class);
		assertEquals("您的商家资料正在审核中，请耐心等待", text(process, R.id.apply_text));
		shadowOf(form).receiveResult(process.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(111, shadowOf(form).getResultCode());
	}

	@Test
	public void progressScreensFollowTheReviewAndTryAgain() {
		String courier = Env.newUser();
		ApplyModel apply = new ApplyModel(Env.app());
		Env.await(apply, () -> apply.applyForCourier("王五", courier, "11010519491231002X", "电动车", "赵六",
				"13800000000", "a", "b", "c"));
		Env.logIn(courier, "secret1", "test-device"); // a restart: the login keeps the apply status
		ProcessActivity pending = open(ProcessActivity.class);
		assertEquals(pending.getString(R.string.apply_study), text(pending, R.id.apply_text));
		assertTrue(((CheckBox) pending.findViewById(R.id.check_study)).isChecked());
		// approve(false) refuses the application; the next login carries that status to the
		// screen.
		Env.SERVER.approve(courier, false);
		Env.logIn(courier, "secret1", "test-device");
		ProcessActivity refused = open(ProcessActivity.class);
		assertEquals("很抱歉，您的认证申请未通过审核", text(refused, R.id.apply_text));
		refused.findViewById(R.id.ll_call).performClick(); // no call permission granted: the dialer
		assertEquals(Intent.ACTION_DIAL, shadowOf(refused).getNextStartedActivity().getAction());
		// Try again leads back to the courier form.
		refused.findViewById(R.id.btn_try_agin).performClick();
		next(refused, ExpressApplyActivity.class);

		String merchant = Env.newUser();
		ApplyModel business = new ApplyModel(Env.app());
		Env.await(business, () -> business.applyForBusiness("王五", merchant, "11010519491231002X", "成都", "a", "b",
				"c", "d", "赵六", "13800000000"));
		Env.SERVER.approve(merchant, false);
		Env.logIn(merchant, "secret1", "test-device");
		ProcessBusinessActivity failed = open(ProcessBusinessActivity.class);
		assertEquals("很抱歉，您的商家认证未通过审核", text(failed, R.id.apply_text));
		failed.findViewById(R.id.btn_try_agin).performClick();
		next(failed, BusinessApplyActivity.class);
		// A second application after the refusal, which approve(true) then accepts.
		Env.await(business, () -> business.applyForBusiness("王五", merchant, "11010519491231002X", "成都", "a",
				"b", "c", "d", "赵六", "13800000000"));
		Env.SERVER.approve(merchant, true);
		Env.logIn(merchant, "secret1", "test-device");
		ProcessBusinessActivity approved = open(ProcessBusinessActivity.class);
		assertEquals("恭喜您，商家认证已通过", text(approved, R.id.apply_text));
		// An approved merchant gets no try-again button.
		assertEquals(View.GONE, approved.findViewById(R.id.btn_try_agin).getVisibility());

		Env.newUser(2);
		// An account made by newUser(2) shows as an approved courier straight away.
		assertEquals("恭喜您，已成为步步到配送员", text(open(ProcessActivity.class), R.id.apply_text));
	}

	@Test
	public void nearbyOrdersRefreshPageAndOneCourierGrabs() {
		// Eleven orders, one more than a page: the first load shows 10, and the eleventh needs
		// onLoadMore.
		List<String> ids = paidOrders(11);
		String first = Env.newUser(2), second = Env.newUser(2);
		as(second);
		// The second courier opens its list first, so it still holds row 0 when the first courier
		// grabs that order.
		MySendActivity late = open(MySendActivity.class);
		ListView lateList = (ListView) late.findViewById(R.id.lv_my_case);
		Env.until(() -> count(lateList) == 10);
		as(first);
		MySendActivity nearby = open(MySendActivity.class);
		ListView list = (ListView) nearby.findViewById(R.id.lv_my_case);
		Env.until(() -> count(list) == 10);
		// Newest first: row 0 is the last order paidOrders made.
		assertEquals(ids.get(0), ((MORDER) rows(list).getItem(0)).orderId);
		nearby.onLoadMore(0);
		Env.until(() -> count(list) > 10);
		// Refresh drops the extra page and goes back to 10 rows.
		nearby.onRefresh(0);
		Env.until(() -> count(list) == 10);

		row(list, 0, R.id.btn_get_order).performClick();
		GetOrderActivity got = next(nearby, GetOrderActivity.class);
		assertEquals("13800000001", text(got, R.id.tv_sender_phone));
		// Coming back from GetOrderActivity, whatever its result, opens My Deliveries and finishes
		// the nearby list.
		shadowOf(nearby).receiveResult(got.getIntent(), Activity.RESULT_CANCELED, null);
		next(nearby, MyGetCaseActivity.class);
		assertTrue(nearby.isFinishing());

		// The late list was never refreshed, so it still offers the taken order; grabbing it must
		// give 订单已被抢 and start nothing.
		assertEquals(ids.get(0), ((MORDER) rows(lateList).getItem(0)).orderId);
		row(lateList, 0, R.id.btn_get_order).performClick();
		Env.until(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(late).getNextStartedActivity());
	}

	@Test
	public void orderDetailForTheCourierThenGrab() {
		String id = paidOrders(1).get(0);
		as(Env.newUser(2));
		MySendActivity nearby = open(MySendActivity.class);
		ListView list = (ListView) nearby.findViewById(R.id.lv_my_case);
		Env.until(() -> count(list) > 0);
		// Tapping the row's content opens the detail, unlike btn_get_order, which grabs.
		row(list, 0, R.id.ll_content).performClick();
		ReceiveOrderDetailActivity detail = next(nearby, ReceiveOrderDetailActivity.class);
		// The order number label ends with the state, here (待抢单) for an order nobody has grabbed.
		Env.until(() -> text(detail, R.id.tv_ordersn).endsWith("(待抢单)"));
		assertEquals("9元", text(detail, R.id.tv_total_price));
		assertEquals("成都市锦江区春熙路1号", text(detail, R.id.tv_send_location));
		assertTrue(text(detail, R.id.tv_distance_one).matches("[0-9.]+公里"));

		detail.findViewById(R.id.ll_route).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(2, route.getBundleExtra("data").getInt("type"));
		detail.findViewById(R.id.tv_setting).performClick();
		ExceptionActivity exception = next(detail, ExceptionActivity.class);
		ListView types = (ListView) exception.findViewById(R.id.exception_list);
		Env.until(() -> types.getAdapter() != null);
		// Row 1 of the exception types is chosen by clicking a freshly built view of it before
		// submitting.
		types.getAdapter().getView(1, null, types).performClick();
		exception.findViewById(R.id.btn_submit).performClick();
		Env.until(exception::isFinishing);
		assertEquals("申报成功", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.btn_get_order).performClick();
		GetOrderActivity got = next(detail, GetOrderActivity.class);
		assertEquals("13800000001", text(got, R.id.tv_sender_phone));
		shadowOf(detail).receiveResult(got.getIntent(), Activity.RESULT_CANCELED, null);
		// Back from GetOrderActivity the detail passes 111 on, the same code that makes the nearby
		// list finish.
		assertEquals(111, shadowOf(detail).getResultCode());
		shadowOf(nearby).receiveResult(detail.getIntent(), 111, null);
		assertTrue(nearby.isFinishing());
		assertEquals(id, detail.getIntent().getStringExtra("orderId"));
	}

	@Test
	public void newOrderPushPopsUpAgainAfterAFailedGrab() {
		String first = Env.newUser(2), second = Env.newUser(2);
		as(first);
		MainActivity home = open(MainActivity.class);
		// The pop-up can only come once the first courier's push client is on the server.
		Env.until(() -> Env.SERVER.hasPushClient(first));
		// The service is created by hand here, before any order exists.
		Robolectric.buildService(ShowOrderDialogService.class).create();

		String taken = paidOrders(1).get(0);
		// The second courier grabs the order, so the first courier's pop-up below offers an order
		// that is already taken.
		Env.logIn(second, "secret1", "test-device");
		call(m -> m.courierGetOrder(taken));
		// Logging the first courier back in puts the next calls, including the grab from the
		// pop-up, under that courier.
		Env.logIn(first, "secret1", "test-device");
		DialogActivty pop = next(home, DialogActivty.class);
		assertEquals("9.0元", text(pop, R.id.dialog_price));
		assertEquals("成都市锦江区春熙路1号", text(pop, R.id.dialog_sender));
		idle(5);
		pop.findViewById(R.id.dialog_sumbit).performClick();
		Env.until(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		idle(61); // past the service's one-pop-up-a-minute window

		// A new order after the window opens the pop-up again, and this time the grab reaches
		// GetOrderActivity.
		paidOrders(1);
		Env.logIn(first, "secret1", "test-device");
		DialogActivty again = next(home, DialogActivty.class);
		idle(5);
		again.findViewById(R.id.dialog_sumbit).performClick();
		assertEquals("13800000001", text(next(again, GetOrderActivity.class), R.id.tv_sender_phone));
	}

	@Test
	public void pickUpWithPhotosAfterTooManyThenMyDeliveries() throws IOException {
		List<String> ids = paidOrders(2);
		as(Env.newUser(2));
		// ids.get(1) is the older of the two orders; ids.get(0) is kept for the end of the test.
		String id = ids.get(1);
		call(m -> m.courierGetOrder(id));
		photos(5);
		MyGetCaseActivity cases = open(MyGetCaseActivity.class);
		ListView waiting = tab(cases, 1);
		assertEquals(1, count(waiting));
		// Position 1, because position 0 of the XListView is its header.
		shadowOf(waiting).performItemClick(1);
		ReceiveOrderDetailActivity detail = next(cases, ReceiveOrderDetailActivity.class);
		Env.until(() -> text(detail, R.id.tv_ordersn).endsWith("(待取件)"));
		detail.findViewById(R.id.btn_arrive).performClick();
		ImagePickerActivity picker = next(detail, ImagePickerActivity.class);
		// With no photo chosen, the picker refuses before any upload.
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

		picker.findViewById(R.id.iv_add_pic).performClick();
		ImagesGridActivity grid = next(picker, ImagesGridActivity.class);
		// Positions 1 to 5 pick all five files made by photos(5); tv_setting confirms the choice.
		for (int p = 1; p <= 5; p++) {
			shadowOf((GridView) grid.findViewById(R.id.gv_images)).performItemClick(p);
		}
		grid.findViewById(R.id.tv_setting).performClick();
		GridView chosen = (GridView) picker.findViewById(R.id.gv_pic);
		assertEquals(5, chosen.getAdapter().getCount());
		picker.findViewById(R.id.btn_sure).performClick(); // the server takes at most four
		Env.until(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// Index 4 is the fifth picture; removing it leaves the four the server accepts.
		chosen.getAdapter().getView(4, null, chosen).findViewById(R.id.iv_cancel).performClick();
		picker.findViewById(R.id.btn_sure).performClick(); // sends these four only
		GetGoodsActivity got = next(picker, GetGoodsActivity.class);

		got.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(got).getNextStartedActivity();
		// The call button dials the receiver that paidOrders made the orders for.
		assertEquals("tel:13800000002", call.getDataString());
		shadowOf(got).receiveResult(call, Activity.RESULT_OK, null);
		// Coming back from the dialer opens My Deliveries, where the order now sits in tab 2.
		MyGetCaseActivity after = next(got, MyGetCaseActivity.class);
		ListView delivering = tab(after, 2);
		Env.until(() -> count(delivering) == 1);
		assertEquals(id, ((MORDER) rows(delivering).getItem(0)).orderId);

		// Back on the picker returns 999 with a result intent, which the detail turns into the
		// arrived button and the four uploaded pictures.
		picker.findViewById(R.id.top_back).performClick();
		assertEquals(999, shadowOf(picker).getResultCode());
		shadowOf(detail).receiveResult(picker.getIntent(), 999, shadowOf(picker).getResultIntent());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_arrived).getVisibility());
		GridView pics = (GridView) detail.findViewById(R.id.gv_pic);
		Env.until(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 4);
		Set<String> sent = new HashSet<String>(); // four photos, each its own
		for (int i = 0; i < 4; i++) {
			// Each picture URL is fetched and its bytes kept as a string; four distinct strings
			// show that four different photos were stored, which the distinct widths from photos
			// make possible.
			sent.add(Arrays.toString(new URL((String) pics.getAdapter().getItem(i)).openStream().readAllBytes()));
		}
		assertEquals(4, sent.size());

		call(m -> m.courierGetOrder(ids.get(0))); // a second order: its pickup starts with no photos
		MyGetCaseActivity again = open(MyGetCaseActivity.class);
		shadowOf(tab(again, 1)).performItemClick(1);
		ReceiveOrderDetailActivity second = next(again, ReceiveOrderDetailActivity.class);
		Env.until(() -> text(second, R.id.tv_ordersn).endsWith("(待取件)"));
		second.findViewById(R.id.btn_arrive).performClick();
		ImagePickerActivity another = next(second, ImagePickerActivity.class);
		another.findViewById(R.id.iv_add_pic).performClick();
		ImagesGridActivity more = next(another, ImagesGridActivity.class);
		shadowOf((GridView) more.findViewById(R.id.gv_images)).performItemClick(1);
		more.findViewById(R.id.tv_setting).performClick();
		// Only the one picture just picked is shown, none of the four from the first order.
		assertEquals(1, ((GridView) another.findViewById(R.id.gv_pic)).getAdapter().getCount());
	}

	@Test
	public void deliverWithTheReceiversCode() {
		String id = grabbed();
		pickedUp(id);
		// The detail is built directly from an intent with orderStatus 2 rather than reached by
		// taps.
		ReceiveOrderDetailActivity detail = Robolectric.buildActivity(ReceiveOrderDetailActivity.class,
				new Intent(Env.app(), ReceiveOrderDetailActivity.class).putExtra("orderId", id)
						.putExtra("orderStatus", "2").putExtra("id", 2)).setup().get();
		Env.until(() -> text(detail, R.id.tv_ordersn).endsWith("(送货中)"));
		detail.findViewById(R.id.btn_arrived).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		// 13800000002 is the receiver paidOrders gives every order, so the dialog names the
		// receiver's phone.
		assertEquals("该密码已经发送到13800000002", ((android.widget.TextView) pwd.findViewById(R.id.tv_phone)).getText()
				.toString());
		// Waits until the server has made this order's code before it is used below.
		Env.until(() -> Env.SERVER.pickupCode(id) != null);
		// The digits are typed into the first child of the GridPasswordView.
		View digits = ((GridPasswordView) pwd.findViewById(R.id.gv)).getChildAt(0);
		type(digits, "000000");
		pwd.findViewById(R.id.btn_sure).performClick();
		Env.until(() -> "取件码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		type(digits, Env.SERVER.pickupCode(id));
		pwd.findViewById(R.id.btn_sure).performClick();
		CompeleteDetail done = next(detail, CompeleteDetail.class);
		assertTrue(detail.isFinishing());
		Env.until(() -> text(done, R.id.tv_ordersn).startsWith("订单号:"));
	}

	@Test
	public void finishedDeliveryShowsFeesAndRatesSenderAndReceiver() {
		String id = grabbed();
		pickedUp(id);
		delivered(id);
		// noback is set only on this first opening; the second opening below goes without it.
		CompeleteDetail done = Robolectric.buildActivity(CompeleteDetail.class,
				new Intent(Env.app(), CompeleteDetail.class).putExtra("orderId", id).putExtra("noback", true))
				.setup().get();
		Env.until(() -> text(done, R.id.tv_price).length() > 0);
		assertEquals("9.0元", text(done, R.id.tv_price));
		assertEquals("+9.0元", text(done, R.id.tv_income));
		// For the 9.00 order the income equals the price and the credit shows +10.
		assertEquals("+10", text(done, R.id.tv_credit));
		done.findViewById(R.id.tv_detail).performClick();
		BillDetails bill = next(done, BillDetails.class);
		assertEquals("9.00元", text(bill, R.id.tv_basic));
		assertEquals("0.00元", text(bill, R.id.tv_tip));
		// The bill splits the total into a 9.00 base and a 0.00 tip, both shown with two decimals,
		// while the total shows one.
		assertEquals("9.0元", text(bill, R.id.tv_total));

		done.findViewById(R.id.btn_evaluate).performClick();
		EvaluateActivity rate = next(done, EvaluateActivity.class);
		assertEquals("张三", text(rate, R.id.tv_sender));
		((RatingBar) rate.findViewById(R.id.rb_receive)).setRating(0);
		rate.findViewById(R.id.btn_commit).performClick();
		// A zero rating is refused before any call.
		assertEquals("请给出评星", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.rb_receive)).setRating(4);
		rate.findViewById(R.id.btn_commit).performClick();
		Env.until(rate::isFinishing);
		assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
		// The rating screen's own result code is handed back, and CompeleteDetail answers by
		// opening My Deliveries with compelete set to true.
		shadowOf(done).receiveResult(rate.getIntent(), shadowOf(rate).getResultCode(), null);
		assertTrue(next(done, MyGetCaseActivity.class).getIntent().getBooleanExtra("compelete", false));

		CompeleteDetail again = Robolectric.buildActivity(CompeleteDetail.class,
				new Intent(Env.app(), CompeleteDetail.class).putExtra("orderId", id)).setup().get();
		Env.until(() -> "已评价".equals(text(again, R.id.btn_evaluate)));
		assertFalse(again.findViewById(R.id.btn_evaluate).isEnabled());
	}

	@Test
	public void myDeliveriesTabsByState() {
		List<String> ids = paidOrders(3);
		as(Env.newUser(2));
		for (String id : ids) {
			// The courier grabs all three; their later states then split them one per tab.
			call(m -> m.courierGetOrder(id));
		}
		pickedUp(ids.get(1));
		pickedUp(ids.get(2));
		// ids is newest first [C, B, A]: C stays waiting, B is picked up, and A is picked up and
		// delivered, so tab k holds ids.get(k − 1).
		delivered(ids.get(2));
		MyGetCaseActivity cases = open(MyGetCaseActivity.class);
		for (int category = 1; category <= 3; category++) {
			ListView list = tab(cases, category);
			assertEquals(1, count(list));
			assertEquals(ids.get(category - 1), ((MORDER) rows(list).getItem(0)).orderId);
		}
		shadowOf(tab(cases, 3)).performItemClick(1);
		// A finished order opens CompeleteDetail, and a waiting one opens
		// ReceiveOrderDetailActivity with id 1.
		assertEquals(ids.get(2), next(cases, CompeleteDetail.class).getIntent().getStringExtra("orderId"));
		shadowOf(tab(cases, 1)).performItemClick(1);
		assertEquals(1, next(cases, ReceiveOrderDetailActivity.class).getIntent().getIntExtra("id", 0));

		as(Env.newUser(2)); // another courier has none of them
		MyGetCaseActivity other = open(MyGetCaseActivity.class);
		assertEquals(0, count(tab(other, 1)));
	}
}
