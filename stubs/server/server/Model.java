/*
 * Part of the stand-in for the app's backend (a stand-in, not the real service): the records that
 * the replacement server keeps in memory, the request handed to its handlers, and its fixed server
 * data (lists, texts, the made-up locker sites in 成都).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class Model {
	/** One call: form fields, numbered multipart files (null = a failed image) and the session id. */
	static class Req {
		String sid = "";
		String msg = "成功";
		final Map<String, String> p = new HashMap<String, String>();
		final TreeMap<Integer, byte[]> files = new TreeMap<Integer, byte[]>();

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}
	}

	/** A failed call: code "300" (or "302") and the text the app shows. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		int id;
		String phone, password, inviteCode, device;
		String nickName = "", pic = "", bigPic = "", vehicle = "";
		String type = "1", applyStatus = "0", role = "";
		User inviter;
		long applyTime;
		Map<String, String> application;
		double balance, frozen, lat = Double.NaN, lng = Double.NaN;
		final List<Entry> bills = new ArrayList<Entry>();
		final List<Entry> points = new ArrayList<Entry>();
		final List<Entry> coupons = new ArrayList<Entry>();

		boolean courier() {
			return "2".equals(type) && "3".equals(applyStatus);
		}
	}

	/** A bill, a credit-point log line or a coupon: text, signed amount, time. */
	static class Entry {
		final String text;
		final double amount;
		final long time;

		Entry(String text, double amount, long time) {
			this.text = text;
			this.amount = amount;
			this.time = time;
		}
	}

	static class Session {
		String id, device, codePhone, code;
		User user;
		long codeTime;
	}

	/** A pending top-up. */
	static class Payment {
		String no;
		User user;
		double money;
		boolean done;
	}

	static class Order {
		String id, sn, pickupCode;
		Map<String, String> p;
		User sender, courier;
		int status = 1, type, sdyStatus, sdyLogId, box = -1;
		double km, freight, subsidy, tip, pay;
		long created, grabbed, finished;
		boolean paid, rated, ratedSender;
		List<String> pics = new ArrayList<String>();
		Site site;
		JSONObject sdyLog;
	}

	/** A locker site; free[boxType]: 0 big, 1 medium, 2 small. */
	static class Site {
		String id, dev, net, zone, street, pos;
		double lat, lng;
		int[] free;
	}

	static JSONObject obj(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	static JSONObject merge(JSONObject j, String key, Object value) {
		try {
			return j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static final String[] VEHICLES = { "自行车", "电动车", "摩托车", "小汽车" };
	static final String[] GOODS_TYPES = { "文件", "食品", "数码", "衣物", "鲜花", "其他" };
	static final String[] EXCEPTION_TYPES = { "物品与描述不符", "联系不上寄件人", "联系不上收件人", "物品损坏",
			"地址错误", "其他" };
	static final String[] BANKS = { "中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行" };
	static final String[] WEATHER = { "晴", "多云", "阴", "小雨", "多云", "阴" };
	static final int[] MONTH_TEMP = { 6, 8, 12, 17, 22, 24, 26, 25, 22, 17, 12, 7 };
	static final int COURIER_AWARD = 5, BUSINESS_AWARD = 10, ARRIVE_POINTS = 10, RATE_POINTS = 2;
	static final String HOTLINE = "4000000000";
	static final String ABOUT_US = "步步到是一个同城即时配送平台，寄件人下单后由附近的认证配送员上门取件、送达，"
			+ "也可以通过速递易智能柜寄存。目前只开放成都地区的服务。";
	static final String ADDRESS = "四川省成都市武侯区人民南路四段1号";

	static final Map<String, String> SYSINFO = new HashMap<String, String>();
	static {
		SYSINFO.put("注册协议", "1. 用户注册时须提供本人真实的手机号码。\n2. 账号仅限本人使用，不得转让或出借。\n"
				+ "3. 用户在平台发布的订单信息须真实有效，不得寄送违禁物品。\n4. 平台依法保护用户的个人信息。");
		SYSINFO.put("快递员协议", "1. 配送员须年满18周岁并通过身份认证。\n2. 抢单后须按约定时间上门取件，取件时拍照留存。\n"
				+ "3. 送达时须核对收件人的取件码。\n4. 配送收入在订单完成后计入账户余额。");
		SYSINFO.put("商家协议", "1. 商家须提供真实有效的营业执照及经营许可。\n2. 商家发布的订单须如实描述物品。\n"
				+ "3. 商家须遵守平台的计费规则与结算规则。");
		SYSINFO.put("注意事项", "1. 请如实填写物品的名称、重量与价值。\n2. 贵重物品请填写物品价值，运费中含1%的保价费。\n"
				+ "3. 配送员抢单前可以取消订单，已付款项退回账户余额。");
		SYSINFO.put("违禁物品", "枪支弹药、管制刀具、易燃易爆物品、毒品及有毒化学品、活体动物、现金及有价证券、"
				+ "国家法律法规禁止寄递的其他物品。");
		SYSINFO.put("授信额度说明", "信用积分来自完成配送与评价：每完成一单配送得10分，每评价一次得2分。"
				+ "积分越高，可获得的授信额度越高。");
	}

	static final String[][] QUESTIONS = {
			{ "下单问题", "如何寄件？", "在首页点击“我要寄件”，填写寄件人与收件人信息、物品信息，选择当面交付或速递易智能柜，确认费用后支付即可。" },
			{ "下单问题", "运费怎么计算？", "3公里内起步价8元，超出部分每公里2元；5公斤以上每公斤加收1元；另收物品价值1%的保价费。" },
			{ "配送问题", "如何成为配送员？", "在侧边栏点击“申请认证”，选择配送员并上传身份证照片，审核通过后即可抢单。" },
			{ "账户问题", "如何提现？", "在“我的钱包”中点击“提现”，填写银行卡信息与金额，提现金额将先冻结，到账后解冻。" } };

	static final String[][] INVITE_RULES = { { "邀请配送员", "好友填写您的邀请码注册并通过配送员认证，每位奖励" + COURIER_AWARD + "元。" },
			{ "邀请商家", "好友填写您的邀请码注册并通过商家认证，每位奖励" + BUSINESS_AWARD + "元。" },
			{ "奖励说明", "奖励按成功认证的人数累计，可在邀请页面查看。" } };

	static final String[] SYSTEM_MESSAGES = { "欢迎使用步步到同城配送，首次注册赠送两张优惠券。",
			"速递易智能柜寄存服务已在成都开通，下单时选择“速递易”即可预约箱格。" };

	/** net name | zone | street | position | lat | lng | free big | free medium | free small */
	static final String[] SITES = { "天府广场网点|青羊区|人民南路一段|地铁站C口旁|30.6574|104.0659|2|3|4",
			"春熙路网点|锦江区|红星路三段|商场北门|30.6553|104.0812|1|2|0",
			"宽窄巷子网点|青羊区|长顺上街|游客中心旁|30.6691|104.0531|0|1|3",
			"骡马市网点|青羊区|顺城大街|小区南门|30.6723|104.0640|2|2|2",
			"文殊院网点|青羊区|白家塘街|地铁站B口|30.6768|104.0723|1|0|5",
			"锦里网点|武侯区|武侯祠大街|便利店门口|30.6462|104.0486|0|0|0",
			"华西坝网点|武侯区|人民南路三段|医院东门|30.6418|104.0639|3|1|2",
			"玉林网点|武侯区|玉林南路|社区服务中心|30.6339|104.0565|1|3|4",
			"九眼桥网点|锦江区|滨江东路|桥头广场|30.6410|104.0880|0|2|1",
			"建设路网点|成华区|建设北路二段|商业街入口|30.6770|104.1108|2|0|3",
			"双楠网点|武侯区|双楠路|菜市场旁|30.6375|104.0190|1|1|1",
			"火车北站网点|金牛区|二环路北二段|客运站出口|30.6963|104.0730|4|2|6",
			"金融城网点|高新区|交子大道|写字楼大堂|30.5790|104.0640|2|4|8",
			"桐梓林网点|武侯区|桐梓林北路|小区北门|30.6208|104.0672|0|1|2",
			"猛追湾网点|成华区|望平街|滨河步道旁|30.6611|104.0952|1|1|0" };

	static List<Site> sites() {
		List<Site> list = new ArrayList<Site>();
		for (int i = 0; i < SITES.length; i++) {
			String[] f = SITES[i].split("\\|");
			Site s = new Site();
			s.id = String.valueOf(i + 1);
			s.dev = "CD" + (1001 + i);
			s.net = f[0];
			s.zone = f[1];
			s.street = f[2];
			s.pos = f[2] + f[3];
			s.lat = Double.parseDouble(f[4]);
			s.lng = Double.parseDouble(f[5]);
			s.free = new int[] { Integer.parseInt(f[6]), Integer.parseInt(f[7]), Integer.parseInt(f[8]) };
			list.add(s);
		}
		return list;
	}
}
