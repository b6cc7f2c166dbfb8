/*
 * Part of the stand-in for the app's backend (a stand-in, not the real service): users, sessions,
 * SMS codes, push queues, wallet, uploads and the plain information paths. All state is guarded by
 * the lock of this object (ReplacementServer synchronizes on it).
 */
package server;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts extends Model {
	/** A pending application approves itself this long after applyFor. */
	static final long AUTO_APPROVE_MS = 60000;
	static final long CODE_TTL_MS = 10 * 60000;
	static final long DAY = 24 * 3600000L;
	static final TimeZone TZ = TimeZone.getTimeZone("GMT+8");
	static final String WX_APP_ID = "wx0000000000000000", WX_PARTNER = "1230000000";

	final String base;
	final Random rnd = new Random();
	final List<User> users = new ArrayList<User>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Push client id → the session that bound it (ADD_CID). */
	final Map<String, Session> cids = new HashMap<String, Session>();
	final Map<String, List<String>> queues = new HashMap<String, List<String>>();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, Payment> payments = new HashMap<String, Payment>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<Order> orders = new ArrayList<Order>();
	/** Feedback, complaints and exception reports, as received. */
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final long started = System.currentTimeMillis();
	int payNo, uploadNo;

	Accounts(String base) {
		this.base = base;
	}

	// ---- helpers ----

	static Fail fail(String msg) {
		return new Fail("300", msg);
	}

	static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String time(long t, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TZ);
		return f.format(new Date(t));
	}

	static String time(long t) {
		return t == 0 ? "" : time(t, "yyyy-MM-dd HH:mm:ss");
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Haversine distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	String code6() {
		return String.valueOf(100000 + rnd.nextInt(900000));
	}

	String pic(User u) {
		return u.pic.isEmpty() ? img("avatar") : u.pic;
	}

	String img(String name) {
		return base + "/BuBuDao/static/" + name + ".png";
	}

	void sms(String phone, String text, String code) {
		sms.put(phone, code);
		System.out.println("[sms] to " + phone + ": " + text + " " + code);
	}

	/** 10 rows a page: {pagination, entities}. */
	static JSONObject page(List<JSONObject> rows, String pageNum) {
		int page = Math.max(1, (int) num(pageNum, 1)), pages = (rows.size() + 9) / 10;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * 10; i < rows.size() && i < page * 10; i++) {
			list.put(rows.get(i));
		}
		return obj("pagination", obj("totalEntityNum", rows.size(), "totalPageNum", pages, "hasNext",
				page < pages ? 1 : 0, "currentPage", page), "entities", list);
	}

	User user(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Session session(Req r) {
		return sessions.get(r.sid);
	}

	User me(Req r) {
		Session s = session(r);
		if (s == null || s.user == null) {
			throw new Fail("302", "请先登录");
		}
		return s.user;
	}

	Session newSession(User u, String device) {
		Session s = new Session();
		s.id = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(now());
		s.user = u;
		s.device = device;
		sessions.put(s.id, s);
		return s;
	}

	/** Queues a payload for every push client bound to a live session of the user. */
	void push(User u, JSONObject payload) {
		for (Map.Entry<String, Session> e : cids.entrySet()) {
			if (e.getValue().user == u && sessions.get(e.getValue().id) == e.getValue()) {
				queue(e.getKey(), payload);
			}
		}
	}

	void queue(String cid, JSONObject payload) {
		List<String> q = queues.get(cid);
		if (q == null) {
			queues.put(cid, q = new ArrayList<String>());
		}
		q.add(payload.toString());
	}

	void message(User u, String text) {
		push(u, obj("type", "personMessage", "content", text, "createTime", time(now())));
	}

	JSONObject pull(String cid) {
		List<String> q = queues.remove(cid);
		return obj("payloads", new JSONArray(q == null ? new ArrayList<String>() : q));
	}

	void bill(User u, String action, double amount) {
		u.bills.add(new Entry(action, round2(amount), now()));
	}

	int points(User u) {
		int sum = 0;
		for (Entry e : u.points) {
			sum += (int) e.amount;
		}
		return sum;
	}

	int invited(User u, String type) {
		int n = 0;
		for (User v : users) {
			if (v.inviter == u && type.equals(v.type) && "3".equals(v.applyStatus)) {
				n++;
			}
		}
		return n;
	}

	/** Finishes a pending application; false when the user has none. */
	boolean approve(User u, boolean ok) {
		if (u == null || !"2".equals(u.applyStatus)) {
			return false;
		}
		u.applyStatus = ok ? "3" : "4";
		String role = "2".equals(u.type) ? "配送员" : "商家";
		message(u, ok ? "您的" + role + "认证已通过审核" : "您的" + role + "认证未通过审核，请重新提交资料");
		return true;
	}

	void sweep() {
		for (User u : users) {
			if ("2".equals(u.applyStatus) && now() - u.applyTime >= AUTO_APPROVE_MS) {
				approve(u, true);
			}
		}
	}

	JSONObject userJson(User u) {
		long today = now() - (now() + TZ.getRawOffset()) % DAY;
		double income = 0;
		for (Entry e : u.bills) {
			if (e.time >= today && "配送收入".equals(e.text)) {
				income += e.amount;
			}
		}
		int sent = 0, taken = 0, finishedToday = 0;
		for (Order o : orders) {
			sent += o.sender == u && o.status != 5 ? 1 : 0;
			taken += o.courier == u ? 1 : 0;
			finishedToday += o.courier == u && o.status == 4 && o.finished >= today ? 1 : 0;
		}
		int ic = invited(u, "2"), ib = invited(u, "3");
		return obj("id", u.id, "pic", pic(u), "bigPic",
				u.bigPic.isEmpty() ? img("avatar") : u.bigPic, "userName", u.phone, "inviteCode", u.inviteCode,
				"nickName", u.nickName, "phone", u.phone, "type", u.type, "vehicle", u.vehicle, "userIntegral",
				String.valueOf(points(u)), "accountBalance", money(u.balance), "accountFrozen", money(u.frozen),
				"totalMoney", money(u.balance + u.frozen), "applyStatus", u.applyStatus, "appleyRoleId", u.role,
				"sendOrderNum", String.valueOf(sent), "receiveOrderNum", String.valueOf(taken), "todayIncome",
				money(income), "todayFinishOrderNum", String.valueOf(finishedToday), "inviteCourier", ic,
				"inviteBusiness", ib, "inviteCourierAward", money(ic * COURIER_AWARD), "inviteBusinessAward",
				money(ib * BUSINESS_AWARD), "shareImage", img("share"), "shareUrl",
				base + "/BuBuDao/web/share/share.html?inviteCode=" + u.inviteCode, "weather", weather());
	}

	JSONObject weather() {
		Calendar c = Calendar.getInstance(TZ);
		int day = c.get(Calendar.DAY_OF_YEAR), month = c.get(Calendar.MONTH);
		int temp = MONTH_TEMP[month] + day % 3;
		String date = time(now(), "M月d日") + " 周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
		return obj("date", date, "dayPictureUrl", img("weather_day"), "nightPictureUrl", img("weather_night"),
				"weather", WEATHER[day % WEATHER.length], "wind", "微风", "temperature", String.valueOf(temp),
				"currentCity", "成都", "temperatureTomorrow", (MONTH_TEMP[month] + (day + 1) % 3 - 4) + "~"
						+ (MONTH_TEMP[month] + (day + 1) % 3 + 3) + "℃");
	}

	// ---- users ----

	JSONObject codeSession(String phone, String text) {
		Session s = newSession(null, "");
		s.codePhone = phone;
		s.code = code6();
		s.codeTime = now();
		sms(phone, text, s.code);
		return obj("PHPSESSID", s.id);
	}

	/** The code texted for this session and phone; used up once it matches. */
	Session checkCode(Req r, String phone) {
		Session s = session(r);
		if (s == null || s.code == null || !phone.equals(s.codePhone) || !s.code.equals(r.get("identifyCode"))) {
			throw fail("验证码错误");
		}
		if (now() - s.codeTime > CODE_TTL_MS) {
			throw fail("验证码已过期，请重新获取");
		}
		sessions.remove(s.id);
		return s;
	}

	Object register(Req r) {
		String phone = r.get("phone");
		if ("getCodeRegister".equals(r.get("action"))) {
			if (!phone.matches("1\\d{10}")) {
				throw fail("请输入正确的手机号码");
			}
			if (user(phone) != null) {
				throw fail("该手机号已注册");
			}
			return codeSession(phone, "注册验证码");
		}
		if (!"register".equals(r.get("action"))) {
			throw fail("未知操作");
		}
		if (user(phone) != null) {
			throw fail("该手机号已注册");
		}
		User inviter = null;
		if (!r.get("inviteCode").isEmpty()) {
			for (User u : users) {
				inviter = r.get("inviteCode").equalsIgnoreCase(u.inviteCode) ? u : inviter;
			}
			if (inviter == null) {
				throw fail("邀请码不存在");
			}
		}
		if (r.get("password").length() < 6) {
			throw fail("密码长度不能少于6位");
		}
		checkCode(r, phone);
		User u = new User();
		u.id = users.size() + 1;
		u.phone = phone;
		u.password = r.get("password");
		u.inviteCode = "BD" + (1000 + u.id);
		u.inviter = inviter;
		users.add(u);
		u.coupons.add(new Entry("新用户注册", 5, now()));
		u.coupons.add(new Entry("新用户注册", 10, now()));
		r.msg = "注册成功";
		return obj("userId", u.id);
	}

	Object login(Req r) {
		User u = user(r.get("phone"));
		if (u == null) {
			throw fail("该用户不存在");
		}
		if (!u.password.equals(r.get("password"))) {
			throw fail("用户名或密码错误");
		}
		String device = r.get("deviceNum");
		if (u.device != null && !u.device.equals(device)) {
			// Another device: the earlier devices are logged out and told so.
			for (Session s : new ArrayList<Session>(sessions.values())) {
				if (s.user == u && !device.equals(s.device)) {
					for (Map.Entry<String, Session> e : cids.entrySet()) {
						if (e.getValue() == s) {
							queue(e.getKey(), obj("type", "exitLogin", "content", "您的账号已在其他设备登录"));
						}
					}
					sessions.remove(s.id);
				}
			}
		}
		u.device = device;
		r.msg = "登录成功";
		return obj("PHPSESSID", newSession(u, device).id, "user", userJson(u));
	}

	Object logout(Req r) {
		sessions.remove(r.sid);
		r.msg = "注销成功";
		return obj();
	}

	Object getInfo(Req r) {
		User u = me(r);
		double lat = num(r.get("lat"), Double.NaN), lng = num(r.get("lng"), Double.NaN);
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			u.lat = lat;
			u.lng = lng;
		}
		return userJson(u);
	}

	Object editInfo(Req r) {
		User u = me(r);
		String phone = r.get("phone");
		if (!phone.isEmpty() && !phone.equals(u.phone)) {
			if (!phone.matches("1\\d{10}") || user(phone) != null) {
				throw fail("该手机号不可用");
			}
			u.phone = phone;
		}
		if (r.p.containsKey("nickName")) {
			u.nickName = r.get("nickName");
		}
		if (r.p.containsKey("vehicle")) {
			u.vehicle = r.get("vehicle");
		}
		u.pic = r.get("pic").isEmpty() ? u.pic : r.get("pic");
		u.bigPic = r.get("bigPic").isEmpty() ? u.bigPic : r.get("bigPic");
		r.msg = "修改成功";
		return userJson(u);
	}

	Object forgetPassword(Req r) {
		String phone = r.get("phone");
		User u = user(phone);
		if (u == null) {
			throw fail("该用户不存在");
		}
		if ("getCodeForgetPassword".equals(r.get("action"))) {
			return codeSession(phone, "找回密码验证码");
		}
		if (!"changePassword".equals(r.get("action"))) {
			throw fail("未知操作");
		}
		if (r.get("newPassword").length() < 6) {
			throw fail("密码长度不能少于6位");
		}
		checkCode(r, phone);
		u.password = r.get("newPassword");
		r.msg = "密码修改成功";
		return obj();
	}

	Object applyFor(Req r) {
		User u = me(r);
		String type = r.get("type");
		String[] need = "2".equals(type)
				? new String[] { "name", "idCardNum", "vehicle", "contactName", "contactPhone", "idCardPicOne",
						"idCardPicTwo", "idCardPicThree", "phone" }
				: "3".equals(type) ? new String[] { "name", "idCardNum", "address", "businessLicensePic",
						"businessCopyLicensePic", "idCardPicOne", "licensePic", "phone", "contactName",
						"contactPhone" } : null;
		if (need == null) {
			throw fail("申请类型错误");
		}
		if ("2".equals(u.applyStatus)) {
			throw fail("您的申请正在审核中");
		}
		if ("3".equals(u.applyStatus)) {
			throw fail("您已通过认证");
		}
		for (String key : need) {
			if (r.get(key).isEmpty()) {
				throw fail("请输入完整信息");
			}
		}
		u.type = type;
		u.role = type;
		u.applyStatus = "2";
		u.applyTime = now();
		u.application = new HashMap<String, String>(r.p);
		r.msg = "申请已提交，请等待审核";
		return obj();
	}

	Object addCid(Req r) {
		User u = me(r);
		if (r.get("cid").isEmpty()) {
			throw fail("缺少cid");
		}
		cids.put(r.get("cid"), session(r));
		return obj("userId", u.id);
	}

	Object upload(Req r) {
		me(r);
		if (r.files.isEmpty()) {
			throw fail("请选择图片");
		}
		JSONArray urls = new JSONArray();
		for (byte[] data : r.files.values()) {
			String name = ++uploadNo + ".jpg";
			if (data != null && data.length > 0) {
				uploads.put(name, data);
			}
			urls.put(data != null && data.length > 0 ? base + "/BuBuDao/uploads/" + name : "");
		}
		return urls;
	}

	// ---- wallet ----

	Object getMyBill(Req r) {
		User u = me(r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Entry e : u.bills) {
			rows.add(obj("action", e.text, "money", (e.amount < 0 ? "" : "+") + money(e.amount), "createTime",
					time(e.time)));
		}
		Collections.reverse(rows);
		return page(rows, r.get("pageNum"));
	}

	Object getMyIntegralLog(Req r) {
		User u = me(r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Entry e : u.points) {
			rows.add(obj("userId", String.valueOf(u.id), "score", (int) e.amount, "desc", e.text, "createTime",
					time(e.time)));
		}
		Collections.reverse(rows);
		return page(rows, r.get("pageNum"));
	}

	Object getUserBonus(Req r) {
		JSONArray list = new JSONArray();
		for (Entry e : me(r).coupons) {
			list.put(obj("bonudValue", money(e.amount), "createTime", time(e.time), "validTime",
					time(e.time + 30 * DAY), "bonusSource", e.text, "isUser", 0));
		}
		return list;
	}

	/** A WeChat pay request for a pending payment number. */
	JSONObject wxpay(String no, double money) {
		String nonce = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
		String stamp = String.valueOf(now() / 1000);
		// The sign is the uppercase MD5 hex of these fields in key order, including total and with
		// no merchant key appended. This differs from WeChat Pay, whose app payment sign covers
		// only appid, noncestr, package, partnerid, prepayid and timestamp, and appends the
		// merchant key as &key= before hashing.
		String signed = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER
				+ "&prepayid=" + no + "&timestamp=" + stamp + "&total=" + money(money);
		StringBuilder sign = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))) {
				sign.append(String.format("%02X", b));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return obj("appid", WX_APP_ID, "partnerid", WX_PARTNER, "prepayid", no, "noncestr", nonce, "timestamp",
				stamp, "package", "Sign=WXPay", "sign", sign.toString());
	}

	Object payAccount(Req r) {
		User u = me(r);
		double m = round2(num(r.get("money"), 0));
		if (m <= 0) {
			throw fail("请输入正确的金额");
		}
		Payment p = new Payment();
		p.no = "CZ" + time(now(), "yyyyMMddHHmmss") + (++payNo);
		p.user = u;
		p.money = m;
		payments.put(p.no, p);
		return "2".equals(r.get("payWay")) ? p.no : wxpay(p.no, m);
	}

	Object takeOutMoney(Req r) {
		User u = me(r);
		for (String key : new String[] { "userName", "bankName", "bankCardNum", "phone", "money" }) {
			if (r.get(key).isEmpty()) {
				throw fail("请完善信息");
			}
		}
		double m = round2(num(r.get("money"), 0));
		if (m <= 0) {
			throw fail("请输入正确的金额");
		}
		if (m > u.balance + 0.001) {
			throw fail("余额不足");
		}
		u.balance = round2(u.balance - m);
		u.frozen = round2(u.frozen + m);
		bill(u, "提现", -m);
		r.msg = "提现申请已提交";
		return obj();
	}

	Object getBankList() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < BANKS.length; i++) {
			list.put(obj("bankName", BANKS[i], "icon", img("bank" + i)));
		}
		return list;
	}

	// ---- other ----

	Object createFeedBack(Req r) {
		User u = me(r);
		reports.add(obj("kind", "feedback", "phone", u.phone, "content", r.get("content"), "time", time(now())));
		r.msg = "感谢您的反馈";
		return obj();
	}

	static JSONArray pairs(String[][] rows, String... keys) {
		JSONArray list = new JSONArray();
		for (String[] row : rows) {
			Object[] kv = new Object[keys.length * 2];
			for (int i = 0; i < keys.length; i++) {
				kv[2 * i] = keys[i];
				kv[2 * i + 1] = row[i];
			}
			list.put(obj(kv));
		}
		return list;
	}

	Object getSystemMessage() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < SYSTEM_MESSAGES.length; i++) {
			list.put(obj("type", "系统通知", "content", SYSTEM_MESSAGES[i], "createTime", time(started + i * 1000)));
		}
		return list;
	}

	Object getSysinfo(Req r) {
		String text = SYSINFO.get(r.get("sysinfoKey"));
		if (text == null) {
			throw fail("没有该条信息");
		}
		return obj("sysinfoKey", r.get("sysinfoKey"), "sysinfoValue", text);
	}
}
