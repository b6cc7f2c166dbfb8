/*
 * Stand-in for the app's backend servers (a stand-in, not the real service): one in-memory HTTP
 * server on 127.0.0.1 that answers every path the app's models call under /BuBuDao/ (see Backend),
 * the locker service (/sia-project-web/json/getBoxStatus and reserveBox) and the Getui push cloud
 * (GET /getui/pull?cid=, one queue per client id). It serves uploads, generated placeholder images
 * and the manual page, prints a line per request and "[sms] to <phone>: <text>" for every SMS it
 * would send. POST /admin/approve (form phone, ok=1/0) finishes a pending courier/merchant
 * application by hand. State lives in the instance; all of it is guarded by the Backend's lock.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class ReplacementServer {
	static final String APP = "/BuBuDao/web/app_dev.php/";
	static final String JSON = "application/json;charset=UTF-8", HTML = "text/html;charset=UTF-8";
	static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(8);
	private final Backend b;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b = new Backend("http://127.0.0.1:" + http.getAddress().getPort());
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts a fresh server; port 0 takes any free port. */
	public static ReplacementServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new ReplacementServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return b.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last code texted to the phone (SMS codes and pickup codes), or null. */
	public String smsCode(String phone) {
		synchronized (b) {
			return b.sms.get(phone);
		}
	}

	/** Finishes a pending application: applyStatus 2 → 3, or 4 when refused. */
	public void approve(String phone, boolean ok) {
		synchronized (b) {
			b.approve(b.user(phone), ok);
		}
	}

	/** Whether a push client id (ADD_CID) is bound to a session of the user. */
	public boolean hasPushClient(String phone) {
		synchronized (b) {
			for (Model.Session s : b.cids.values()) {
				if (s != null && s.user != null && phone.equals(s.user.phone)) {
					return true;
				}
			}
			return false;
		}
	}

	/** The receiver's pickup code of the order (id or orderSn), or null before RECEIVER_GET_PASSWORD. */
	public String pickupCode(String orderId) {
		synchronized (b) {
			Model.Order o = b.find(orderId);
			return o == null ? null : o.pickupCode;
		}
	}

	public static void main(String[] args) {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("[server] listening on " + s.base() + " (applications approve themselves after "
				+ Accounts.AUTO_APPROVE_MS / 1000 + " s)");
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = JSON, note = "";
		int code = 200;
		byte[] out;
		try {
			Model.Req r = read(ex);
			Object data;
			synchronized (b) {
				data = route(path, r);
			}
			if (data == null) {
				code = 404;
				data = envelope("404", "没有该接口", "没有该接口");
			}
			if (data instanceof byte[]) {
				out = (byte[]) data;
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? HTML : "image/jpeg";
			} else {
				out = data.toString().getBytes(StandardCharsets.UTF_8);
				JSONObject status = ((JSONObject) data).optJSONObject("status");
				note = status == null ? "" : " (" + status.optString("code") + " " + status.optString("message") + ")";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = envelope("500", "服务器错误", "服务器错误").toString().getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + code + note);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static JSONObject envelope(String code, String message, Object data) {
		return Model.obj("status", Model.obj("code", code, "message", message), "data", data);
	}

	/** The reply: a JSON object, the bytes of a file, or null when nothing is at the path. */
	private Object route(String path, Model.Req r) {
		if (path.startsWith(APP)) {
			try {
				Object data = b.call(path.substring(APP.length()), r);
				return data == null ? null : envelope("200", r.msg, data);
			} catch (Model.Fail f) {
				return envelope(f.code, f.getMessage(), f.getMessage());
			}
		}
		if (path.equals("/getui/pull")) {
			return b.pull(r.get("cid"));
		}
		if (path.equals("/sia-project-web/json/getBoxStatus")) {
			return b.boxStatus(r);
		}
		if (path.equals("/sia-project-web/json/reserveBox")) {
			return b.reserveBox(r);
		}
		if (path.equals("/admin/approve")) {
			Model.User u = b.user(r.get("phone"));
			return b.approve(u, "1".equals(r.get("ok"))) ? envelope("200", "已处理", Model.obj("phone", u.phone,
					"applyStatus", u.applyStatus)) : envelope("300", "没有待审核的申请", "没有待审核的申请");
		}
		if (path.startsWith("/BuBuDao/uploads/")) {
			return b.uploads.get(path.substring(17));
		}
		if (path.startsWith("/BuBuDao/static/") && path.endsWith(".png")) {
			return image(path.substring(16));
		}
		if (path.equals("/BuBuDao/web/share/platform_rule.html")) {
			return page("平台规则/使用手册", "<ol><li>寄件人下单并支付后，订单进入待抢单状态，附近的认证配送员可以抢单。</li>"
					+ "<li>配送员取件时须拍摄物品照片，送达时须核对收件人手机收到的取件码。</li>"
					+ "<li>配送员抢单前寄件人可以取消订单，已支付的费用退回账户余额。</li>"
					+ "<li>禁止寄送违禁物品，物品价值须如实填写。</li>"
					+ "<li>订单完成后双方可以互相评价，评价只能进行一次。</li></ol>");
		}
		if (path.equals("/BuBuDao/web/share/share.html")) {
			return page("步步到同城配送", "<p>注册时填写邀请码 " + r.get("inviteCode").replace("<", "")
					+ "，即可成为步步到用户，新用户注册赠送优惠券。</p>");
		}
		return null;
	}

	static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
				+ title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A small placeholder PNG, drawn once per name: a tinted square with a white disc. */
	private byte[] image(String name) {
		synchronized (images) {
			byte[] png = images.get(name);
			if (png == null) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.5f, 0.9f)));
				g.fillRect(0, 0, 64, 64);
				g.setColor(name.startsWith("weather") ? Color.YELLOW : Color.WHITE);
				g.fillOval(16, 16, 32, 32);
				g.dispose();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					ImageIO.write(img, "png", bytes);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				images.put(name, png = bytes.toByteArray());
			}
			return png;
		}
	}

	// ---- reading a request ----

	static Model.Req read(HttpExchange ex) throws IOException {
		Model.Req r = new Model.Req();
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				if (c.trim().startsWith("PHPSESSID=")) {
					r.sid = c.trim().substring(10);
				}
			}
		}
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			multipart(r, body, ("--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(
					StandardCharsets.ISO_8859_1));
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	static void form(Model.Req r, String text) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Parts named "0","1",… with a filename are files; such a part without one is a failed image. */
	static void multipart(Model.Req r, byte[] body, byte[] delimiter) {
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int head = at + delimiter.length, headEnd = indexOf(body, blank, head);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher m = PART_NAME.matcher(headers);
			String name = m.find() ? m.group(1) : "";
			if (name.matches("\\d+")) {
				r.files.put(Integer.valueOf(name), headers.contains("filename=") ? data : null);
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
