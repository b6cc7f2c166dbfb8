/*
 * Part of the stand-in for the app's backend (a stand-in, not the real service): orders, payments,
 * locker sites and reservations, and the table from the app's paths to their handlers.
 *
 * Order status (as the sender's tabs send it): 1 待支付 on createOrder; 6 待抢单 once paid (balance,
 * or a successful aliReturnUrl for the orderSn), and then an orderPush goes to the approved couriers;
 * 2 待收件 when a courier grabs it; 3 送货中 when the courier uploads one to four goods photos
 * (imageType 1); 4 已完成 when the courier gives the receiver's pickup code; 5 已取消 when the sender
 * cancels at 1, 6 or 2 (a paid order is refunded to the balance). The courier's tabs show 2/3/4 as
 * 1/2/3.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Backend extends Accounts {
	static final String[] PAID_STATES = { "TRADE_SUCCESS", "TRADE_FINISHED", "SUCCESS" };
	final List<Site> sites = sites();
	int orderNo = 1000, snNo, logNo;

	Backend(String base) {
		super(base);
	}

	/** The data of a call to web/app_dev.php/<api>, or null for a path the app does not call. */
	Object call(String api, Req r) {
		sweep();
		switch (api) {
		case "funmi/user/register": return register(r);
		case "funmi/user/login": return login(r);
		case "funmi/user/logout": return logout(r);
		case "funmi/user/getInfo": return getInfo(r);
		case "funmi/user/editInfo": return editInfo(r);
		case "funmi/user/forgetPassword": return forgetPassword(r);
		case "funmi/user/getVehicleList": return new JSONArray(Arrays.asList(VEHICLES));
		case "funmi/user/applyFor": return applyFor(r);
		case "funmi/user/addCid": return addCid(r);
		case "funmi/picture/upload": return upload(r);
		case "funmi/user/getMyBill": return getMyBill(r);
		case "funmi/user/getMyIntegralLog": return getMyIntegralLog(r);
		case "funmi/user/getUserBonus": return getUserBonus(r);
		case "funmi/user/payAccount": return payAccount(r);
		case "funmi/user/takeOutMoney": return takeOutMoney(r);
		case "funmi/user/aliReturnUrl":
		case "bubudao/pay/aliReturnUrl": return settle(r);
		case "bubudao/other/getBankList": return getBankList();
		case "bubudao/other/getInviteRule": return pairs(INVITE_RULES, "sysinfoKey", "sysinfoValue");
		case "bubudao/other/createFeedBack": return createFeedBack(r);
		case "bubudao/other/getQuestionList": return pairs(QUESTIONS, "firstTitle", "title", "content");
		case "bubudao/other/getSystemMessage": return getSystemMessage();
		case "bubudao/other/getGoodsType": return new JSONArray(Arrays.asList(GOODS_TYPES));
		case "bubudao/other/getAboutUs": return obj("phone", HOTLINE, "aboutUs", ABOUT_US, "address", ADDRESS);
		case "bubudao/other/getSysinfo": return getSysinfo(r);
		case "bubudao/order/checkCityArea": return checkCityArea(r);
		case "bubudao/order/calculateFreight": return calculateFreight(r);
		case "bubudao/order/createOrder": return createOrder(r);
		case "bubudao/order/balancePayOrder": return balancePayOrder(r);
		case "bubudao/pay/createWxOrder": return createWxOrder(r);
		case "bubudao/order/getMyOrder": return getMyOrder(r);
		case "bubudao/order/getNearByOrder": return getNearByOrder(r);
		case "bubudao/order/courierGetOrder": return courierGetOrder(r);
		case "bubudao/order/getOrderDetail": return getOrderDetail(r);
		case "bubudao/order/deleteOrder": return deleteOrder(r);
		case "bubudao/order/evaluateUser": return evaluateUser(r);
		case "bubudao/order/orderComplain": return report(r, "complaint", "content");
		case "bubudao/order/getExceptionsType": return new JSONArray(Arrays.asList(EXCEPTION_TYPES));
		case "bubudao/order/declareExceptions": return report(r, "exception", "exceptionType");
		case "bubudao/order/uploadGoodsPic": return uploadGoodsPic(r);
		case "bubudao/order/receiverGetPassword": return receiverGetPassword(r);
		case "bubudao/order/courierArrive": return courierArrive(r);
		case "bubudao/order/evaluateSender": return evaluateSender(r);
		case "bubudao/sudiyi/getCdDevByLatLng": return sitesNear(r);
		case "bubudao/sudiyi/getCdDevByName": return sitesNamed(r);
		default: return null;
		}
	}

	// ---- lookups and shapes ----

	Order find(String id) {
		for (Order o : orders) {
			if (o.id.equals(id) || o.sn.equals(id)) {
				return o;
			}
		}
		return null;
	}

	Order order(String id) {
		Order o = find(id);
		if (o == null) {
			throw fail("订单不存在");
		}
		return o;
	}

	/** The order if the user is its sender (or, with courier true, its courier). */
	Order mine(Req r, String id, boolean courier) {
		User u = me(r);
		Order o = order(id);
		if ((courier ? o.courier : o.sender) != u) {
			throw fail("无权操作该订单");
		}
		return o;
	}

	static String v(Order o, String key) {
		String s = o.p.get(key);
		return s == null ? "" : s;
	}

	static double lat(Order o, String who) {
		return num(v(o, who + "Lat"), 0);
	}

	static double lng(Order o, String who) {
		return num(v(o, who + "Lng"), 0);
	}

	static String name(User u) {
		return u == null ? "" : u.nickName.isEmpty() ? u.phone : u.nickName;
	}

	JSONObject morder(Order o, boolean courierView) {
		int status = courierView ? o.status - 1 : o.status;
		return obj("orderId", o.id, "orderSn", o.sn, "createTime", time(o.created), "goodsName", v(o, "goodsName"),
				"senderLocation", v(o, "senderLocationDetail"), "receiverLocation", v(o, "receiverLocationDetail"),
				"remark", v(o, "remark"), "distance", money(o.km), "freight", money(o.freight), "orderStatus",
				String.valueOf(status), "payBbdFee", o.subsidy, "paySenderFee", o.tip, "senderLat", lat(o, "sender"),
				"senderLng", lng(o, "sender"), "receiverLat", lat(o, "receiver"), "receiverLng", lng(o, "receiver"),
				"senderPhone", v(o, "senderPhone"), "orderType", o.type, "sdyOrderLogId",
				String.valueOf(o.sdyLogId), "sdyStatus", o.sdyStatus);
	}

	JSONObject detail(Order o) {
		JSONObject j = obj("orderId", o.id, "orderSn", o.sn, "orderStatus", String.valueOf(o.status), "freight",
				money(o.freight), "paySenderFee", money(o.tip), "subsidy", money(o.subsidy), "totalMoney",
				money(o.pay), "distance", money(o.km), "senderName", v(o, "senderName"), "senderLocationDetail",
				v(o, "senderLocationDetail"), "senderLat", lat(o, "sender"), "senderLng", lng(o, "sender"),
				"receiverName", v(o, "receiverName"), "receiverLocationDetail", v(o, "receiverLocationDetail"),
				"receiverLat", lat(o, "receiver"), "receiverLng", lng(o, "receiver"), "senderPhone",
				v(o, "senderPhone"), "receiverPhone", v(o, "receiverPhone"), "courierPhone",
				o.courier == null ? "" : o.courier.phone, "courierName", name(o.courier), "courierPic",
				o.courier == null ? "" : pic(o.courier), "goodsCategory", v(o, "goodsType"),
				"goodsName", v(o, "goodsName"), "goodsWeight", v(o, "weight"), "goodsPrice",
				v(o, "goodsValue"), "vehicy", v(o, "sendWay"), "orderRemark", v(o, "remark"), "isEvaluate",
				o.rated ? 1 : 0, "dianziMoney", "1".equals(v(o, "isDianZi")) ? v(o, "dianziMoney") : "0",
				"sdyStatus", o.sdyStatus, "createTime", time(o.created), "goodsPicList", new JSONArray(o.pics));
		return o.sdyLog == null ? j : merge(j, "sdyOrderLog", o.sdyLog);
	}

	/** The finished delivery as the courier sees it. */
	JSONObject done(Order o) {
		User receiver = user(v(o, "receiverPhone"));
		return obj("orderId", o.id, "orderSn", o.sn, "freight", money(o.freight), "paySenderFee", money(o.tip),
				"subsidy", money(o.subsidy), "totalMoney", money(o.freight + o.tip), "finishOrderTime",
				time(o.finished), "distributionTime", o.finished == 0 ? "" : Math.max(1, (o.finished - o.grabbed) / 60000)
						+ "分钟", "addCreditMoney", o.status == 4 ? String.valueOf(ARRIVE_POINTS) : "0", "senderId",
				String.valueOf(o.sender.id), "senderName", v(o, "senderName"), "sednerPic",
				pic(o.sender), "receiverName", v(o, "receiverName"), "receiverPic",
				receiver == null ? img("avatar") : pic(receiver), "isEvaluate",
				o.ratedSender ? 1 : 0);
	}

	// ---- quote and new orders ----

	Object checkCityArea(Req r) {
		if (!r.get("city").contains("成都") || !(r.get("province").isEmpty() || r.get("province").contains("四川"))) {
			throw fail("目前只开放了成都地区的服务");
		}
		return obj("city", r.get("city"), "area", r.get("area"));
	}

	/** {km, freight, subsidy, minutes}: 8 元 for 3 km, 2 元 a km beyond, 1 元 a kg over 5 kg, 1% of the value, 2 元 for an advance. */
	double[] quote(Req r) {
		double[] c = new double[4];
		String[] keys = { "senderLat", "senderLng", "receiverLat", "receiverLng" };
		for (int i = 0; i < 4; i++) {
			c[i] = num(r.get(keys[i]), Double.NaN);
			if (Double.isNaN(c[i])) {
				throw fail("请选择寄件和收件地址");
			}
		}
		double km = km(c[0], c[1], c[2], c[3]), weight = num(r.get("weight"), 0);
		if (km > 50) {
			throw fail("超出同城配送范围");
		}
		if (weight <= 0 || weight > 50) {
			throw fail("请输入正确的物品重量（50公斤以内）");
		}
		double freight = 8 + Math.max(0, Math.ceil(km - 3)) * 2 + Math.max(0, Math.ceil(weight - 5));
		freight += round2(Math.max(0, num(r.get("goodsValue"), 0)) * 0.01);
		if ("1".equals(r.get("isDianZi"))) {
			if (num(r.get("dianziMoney"), 0) <= 0) {
				throw fail("请输入垫资金额");
			}
			freight += 2;
		}
		String way = r.get("sendWay");
		double speed = way.contains("自行车") ? 12 : way.contains("电动车") ? 20 : 30;
		return new double[] { km, round2(freight), km > 5 ? 1 : 0, Math.ceil((30 + km / speed * 60) / 5) * 5 };
	}

	Object calculateFreight(Req r) {
		double[] q = quote(r);
		return obj("freight", money(q[1]), "sendTime", "约" + (int) q[3] + "分钟", "totalMoney", money(q[1] - q[2]),
				"subsidy", money(q[2]));
	}

	Object createOrder(Req r) {
		User u = me(r);
		for (String key : new String[] { "senderName", "receiverName", "senderPhone", "receiverPhone",
				"senderLocationDetail", "receiverLocationDetail", "goodsName" }) {
			if (r.get(key).isEmpty()) {
				throw fail("请填写完整的订单信息");
			}
		}
		double[] q = quote(r);
		Order o = new Order();
		o.p = new HashMap<String, String>();
		for (String key : r.p.keySet()) {
			o.p.put(key, r.get(key));
		}
		o.id = String.valueOf(++orderNo);
		o.sn = time(now(), "yyyyMMdd") + String.format("%05d", ++snNo);
		o.sender = u;
		o.km = q[0];
		o.freight = q[1];
		o.subsidy = q[2];
		o.tip = Math.max(0, round2(num(r.get("paySenderFee"), 0)));
		o.pay = round2(o.freight + o.tip - o.subsidy);
		o.type = (int) num(r.get("orderType"), 1);
		o.sdyStatus = 1; // no box reserved yet, whichever way it is sent
		o.created = now();
		orders.add(o);
		r.msg = "下单成功";
		return obj("orderId", o.id, "orderSn", o.sn);
	}

	// ---- paying ----

	/** Paid: grabbable from now on, and every approved courier (but the sender) is told. */
	void markPaid(Order o) {
		o.status = 6;
		o.paid = true;
		JSONObject content = obj("orderId", o.id, "freight", money(o.freight), "paySenderFee", money(o.tip),
				"goodsCategory", v(o, "goodsType"), "goodsWeight", v(o, "weight"), "dianziMoney",
				"1".equals(v(o, "isDianZi")) ? v(o, "dianziMoney") : "0", "senderLocationDetail",
				v(o, "senderLocationDetail"), "receiverLocationDetail", v(o, "receiverLocationDetail"),
				"distance", money(o.km), "senderPhone", v(o, "senderPhone"), "receiverPhone",
				v(o, "receiverPhone"), "remark", v(o, "remark"), "senderLat",
				String.valueOf(lat(o, "sender")), "senderLng", String.valueOf(lng(o, "sender")));
		for (User c : users) {
			if (c.courier() && c != o.sender) {
				push(c, obj("type", "orderPush", "content", content));
			}
		}
	}

	Object balancePayOrder(Req r) {
		Order o = mine(r, r.get("orderId"), false);
		if (o.status != 1) {
			throw fail("订单已支付或已取消");
		}
		if (o.sender.balance + 0.001 < o.pay) {
			throw fail("余额不足");
		}
		o.sender.balance = round2(o.sender.balance - o.pay);
		bill(o.sender, "订单支付", -o.pay);
		markPaid(o);
		r.msg = "支付成功";
		return obj("orderId", o.id);
	}

	Object createWxOrder(Req r) {
		Order o = mine(r, r.get("orderId"), false);
		if (o.status != 1) {
			throw fail("订单已支付或已取消");
		}
		return wxpay(o.sn, o.pay);
	}

	/** Payment notice (both aliReturnUrl paths): transaction_no is a top-up number or an orderSn. */
	Object settle(Req r) {
		String no = r.get("transaction_no");
		Payment p = payments.get(no);
		Order o = p == null ? find(no) : null;
		if (p == null && o == null) {
			throw fail("订单号不存在");
		}
		if (!Arrays.asList(PAID_STATES).contains(r.get("trade_state"))) {
			throw fail("支付未完成");
		}
		if (p != null && !p.done) {
			p.done = true;
			p.user.balance = round2(p.user.balance + p.money);
			bill(p.user, "充值", p.money);
		} else if (o != null && o.status == 1) {
			markPaid(o);
		} else if (o != null && !o.paid) {
			throw fail("订单已取消");
		}
		r.msg = "支付成功";
		return obj("transaction_no", no);
	}

	// ---- lists and detail ----

	Object getMyOrder(Req r) {
		User u = me(r);
		boolean courier = "2".equals(r.get("type"));
		int status = (int) num(r.get("orderStatus"), 0) + (courier ? 1 : 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if ((courier ? o.courier : o.sender) == u && o.status == status) {
				rows.add(morder(o, courier));
			}
		}
		return page(rows, r.get("pageNum"));
	}

	Object getNearByOrder(Req r) {
		final User u = me(r);
		List<Order> open = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).status == 6 && orders.get(i).sender != u) {
				open.add(orders.get(i));
			}
		}
		if (!Double.isNaN(u.lat)) {
			Collections.sort(open, new Comparator<Order>() {
				@Override
				public int compare(Order a, Order b) {
					return Double.compare(km(u.lat, u.lng, lat(a, "sender"), lng(a, "sender")),
							km(u.lat, u.lng, lat(b, "sender"), lng(b, "sender")));
				}
			});
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Order o : open) {
			rows.add(morder(o, false));
		}
		return page(rows, r.get("pageNum"));
	}

	Object getOrderDetail(Req r) {
		User u = me(r);
		Order o = order(r.get("orderId"));
		if (o.sender != u && o.courier != u && !(o.status == 6 && u.courier())) {
			throw fail("无权查看该订单");
		}
		return "courierGetSuccessOrder".equals(r.get("type")) ? done(o) : detail(o);
	}

	// ---- the delivery ----

	Object courierGetOrder(Req r) {
		User u = me(r);
		Order o = order(r.get("orderId"));
		if (!u.courier()) {
			throw fail("请先通过配送员认证");
		}
		if (o.sender == u) {
			throw fail("不能抢自己的订单");
		}
		if (o.status != 6) {
			throw fail("订单已被抢");
		}
		o.courier = u;
		o.status = 2;
		o.grabbed = now();
		message(o.sender, "您的订单" + o.sn + "已被配送员接单，配送员电话" + u.phone);
		r.msg = "抢单成功";
		return obj("senderPhone", v(o, "senderPhone"));
	}

	Object uploadGoodsPic(Req r) {
		Order o = mine(r, r.get("orderId"), true);
		List<String> pics = new ArrayList<String>();
		for (String url : r.get("goodsPicList").split(",")) {
			if (!url.trim().isEmpty()) {
				pics.add(url.trim());
			}
		}
		if (pics.isEmpty() || pics.size() > 4) {
			throw fail(pics.isEmpty() ? "请上传物品照片" : "最多只能上传4张图片");
		}
		if (!"1".equals(r.get("imageType")) || (o.status != 2 && o.status != 3)) {
			throw fail("订单状态不正确");
		}
		o.pics = pics;
		if (o.status == 2) {
			o.status = 3;
			message(o.sender, "您的订单" + o.sn + "已取件，正在配送中");
		}
		return obj("goodsPicList", new JSONArray(pics));
	}

	Object receiverGetPassword(Req r) {
		Order o = mine(r, r.get("orderId"), true);
		if (o.status != 3) {
			throw fail("订单状态不正确");
		}
		o.pickupCode = code6();
		sms(v(o, "receiverPhone"), "取件码", o.pickupCode);
		r.msg = "取件码已发送到收件人手机";
		return obj();
	}

	Object courierArrive(Req r) {
		Order o = mine(r, r.get("orderId"), true);
		if (o.status != 3) {
			throw fail("订单状态不正确");
		}
		if (o.pickupCode == null || !o.pickupCode.equals(r.get("getGoodsPassword"))) {
			throw fail("取件码错误");
		}
		o.status = 4;
		o.finished = now();
		release(o);
		double income = round2(o.freight + o.tip);
		o.courier.balance = round2(o.courier.balance + income);
		bill(o.courier, "配送收入", income);
		o.courier.points.add(new Entry("完成配送", ARRIVE_POINTS, now()));
		message(o.sender, "您的订单" + o.sn + "已送达");
		r.msg = "送达成功";
		return done(o);
	}

	Object deleteOrder(Req r) {
		Order o = mine(r, r.get("orderId"), false);
		if (o.status != 1 && o.status != 6 && o.status != 2) {
			throw fail(o.status == 5 ? "订单已取消" : "订单已在配送中，无法取消");
		}
		if (o.paid) {
			o.sender.balance = round2(o.sender.balance + o.pay);
			bill(o.sender, "订单退款", o.pay);
		}
		if (o.courier != null) {
			message(o.courier, "订单" + o.sn + "已被寄件人取消");
		}
		o.status = 5;
		release(o);
		r.msg = "订单已取消";
		return obj();
	}

	Object evaluateUser(Req r) {
		Order o = mine(r, r.get("orderId"), false);
		if (o.status != 4) {
			throw fail("订单未完成，不能评价");
		}
		if (o.rated) {
			throw fail("只能评价一次");
		}
		o.rated = true;
		o.p.put("courierScore", r.get("score"));
		o.p.put("courierComment", r.get("content"));
		r.msg = "评价成功";
		return obj();
	}

	Object evaluateSender(Req r) {
		Order o = mine(r, r.get("orderId"), true);
		if (o.status != 4) {
			throw fail("订单未完成，不能评价");
		}
		if (o.ratedSender) {
			throw fail("只能评价一次");
		}
		o.ratedSender = true;
		for (String key : new String[] { "senderScore", "senderContent", "receiverScore", "receiverContent" }) {
			o.p.put(key, r.get(key));
		}
		o.courier.points.add(new Entry("评价寄件人", RATE_POINTS, now()));
		r.msg = "感谢您的评价";
		return done(o);
	}

	/** A complaint or an exception report of whoever may see the order (as getOrderDetail). */
	Object report(Req r, String kind, String needed) {
		User u = me(r);
		Order o = order(r.get("orderId"));
		if (o.sender != u && o.courier != u && !(o.status == 6 && u.courier())) {
			throw fail("无权操作该订单");
		}
		if (r.get(needed).isEmpty()) {
			throw fail("complaint".equals(kind) ? "请输入投诉内容" : "请选择异常类型");
		}
		JSONObject j = obj("kind", kind, "phone", u.phone, "time", time(now()));
		for (String key : r.p.keySet()) {
			merge(j, key, r.get(key));
		}
		reports.add(j);
		r.msg = "提交成功";
		return obj();
	}

	// ---- lockers ----

	Site site(String dev) {
		for (Site s : sites) {
			if (s.dev.equals(dev)) {
				return s;
			}
		}
		return null;
	}

	static JSONObject cddev(Site s) {
		return obj("id", s.id, "dev_id", s.dev, "dev_name", s.net + "智能柜", "dev_lgd", String.valueOf(s.lng),
				"dev_ltd", String.valueOf(s.lat), "dev_pos", s.pos, "net_name", s.net, "net_id", "N" + (100 + Integer.parseInt(s.id)),
				"zone", s.zone, "street", s.street);
	}

	Object sitesNear(Req r) {
		final double lat = num(r.get("lat"), 30.657), lng = num(r.get("lng"), 104.066);
		List<Site> list = new ArrayList<Site>(sites);
		Collections.sort(list, new Comparator<Site>() {
			@Override
			public int compare(Site a, Site b) {
				return Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Site s : list) {
			rows.add(merge(cddev(s), "distance", money(km(lat, lng, s.lat, s.lng))));
		}
		return page(rows, r.get("pageNum"));
	}

	/** The sites of the city (cdDevName, as the app sends it) whose text holds the keyword (street). */
	Object sitesNamed(Req r) {
		String city = r.get("cdDevName"), street = r.get("street");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Site s : sites) {
			String text = "成都市" + s.net + s.zone + s.street + s.pos; // every site is in the city
			if ("成都市".startsWith(city) && text.contains(street)) {
				rows.add(cddev(s));
			}
		}
		return page(rows, r.get("pageNum"));
	}

	JSONObject boxStatus(Req r) {
		Site s = site(r.get("deviceId"));
		return s == null ? obj("small", 0, "medium", 0, "big", 0, "message", "没有该设备")
				: obj("small", s.free[2], "medium", s.free[1], "big", s.free[0]);
	}

	/** Takes a free box of the size for the order; the outcome goes by sdyPush to its sender or courier. */
	JSONObject reserveBox(Req r) {
		Order o = find(r.get("orderNo"));
		if (o == null) {
			return obj("sdyOrderLogId", 0, "message", "订单不存在");
		}
		Site s = site(r.get("deviceId"));
		int box = (int) num(r.get("boxType"), -1);
		boolean ok = s != null && box >= 0 && box <= 2 && o.sdyStatus == 1 && o.status != 4 && o.status != 5
				&& s.free[box] > 0;
		if (ok) {
			s.free[box]--;
			o.site = s;
			o.box = box;
			o.sdyStatus = 2;
			o.sdyLogId = ++logNo;
			o.sdyLog = obj("createTime", time(now()), "resvCode", code6(), "netName", s.net, "devPos", s.pos,
					"expirationTime", time(now() + DAY, "yyyy-MM-dd HH:mm"));
		}
		User to = "1".equals(r.get("bookType")) && o.courier != null ? o.courier : o.sender;
		push(to, obj("type", "sdyPush", "content", obj("result", ok ? "200" : "300", "orderSn", o.sn)));
		return ok ? obj("sdyOrderLogId", o.sdyLogId) : obj("sdyOrderLogId", 0, "message", "没有可用的箱格");
	}

	void release(Order o) {
		if (o.site != null && o.box >= 0) {
			o.site.free[o.box]++;
			o.box = -1;
		}
	}
}
