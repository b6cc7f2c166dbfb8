/*
 * Holds app-wide flags in static fields and wraps per-app storage for notification settings, login
 * data and cached message lists. The three notification switches each live in their own
 * SharedPreferences file and default to true; Global reads the vibrate and voice ones. The cookie
 * and the phone-based user name come from the "userinfo" file, and clearing it wipes both. The
 * save, load and delete methods for messages share one path rule: a MESSAGE_USERS file in a folder
 * named after the user under the files directory, or at the top of that directory when the name is
 * empty.
 */
package com.talralio.bubudao.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talralio.bubudao.entity.NEWS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AccountInfo {

	/**
	 * Kept only in memory, so it returns to true each time the process starts.
	 */
	private static boolean isNeedPop = true;
	private static final String FILE_PUSH = "FILE_PUSH";
	private static final String FILE_VIBRATE_ACTION = "FILE_VIBRATE_ACTION";
	private static final String FILE_VOICE_PUSH = "FILE_VOICE_PUSH";
	private static final String USER_INFO = "userinfo";
	private static final String KEY_NEED_PUSH = "KEY_NEED_PUSH";
	private static final String VOICE_NEED_PUSH = "VOICE_NEED_PUSH";
	private static final String VIBRATE_NEED_PUSH = "VIBRATE_NEED_PUSH";
	public static final String MESSAGE_USERS = "MESSAGE_USERS";
	/**
	 * Set by loadMessageUsers: true after a list was read from disk, false when an empty list was
	 * substituted.
	 */
	public static boolean hasMessage;

	public static boolean hasLogin = false;
	public static boolean needRefreshLoaction = false;

	public static void setNeedPop(boolean needPop) {
		isNeedPop = needPop;
	}

	public static boolean getNeedPop() {
		return isNeedPop;
	}

	public static boolean getNeedPush(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_PUSH, ctx.MODE_PRIVATE);
		// A missing key yields true, so push stays on until setNeedPush(false) is stored.
		return sp.getBoolean(KEY_NEED_PUSH, true);
	}

	public static void setNeedPush(Context ctx, boolean push) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_PUSH, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_NEED_PUSH, push);
		// commit writes to disk before returning, so a following read sees the new value.
		editor.commit();
	}

	public static boolean getVoiceNeedPush(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_VOICE_PUSH, ctx.MODE_PRIVATE);
		return sp.getBoolean(VOICE_NEED_PUSH, true);
	}

	public static void setVoiceNeedPush(Context ctx, boolean push) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_VOICE_PUSH, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(VOICE_NEED_PUSH, push);
		editor.commit();
	}

	public static boolean getVibrateNeedPush(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_VIBRATE_ACTION, ctx.MODE_PRIVATE);
		return sp.getBoolean(VIBRATE_NEED_PUSH, true);
	}

	public static void setVibrateNeedPush(Context ctx, boolean push) {
		SharedPreferences sp = ctx.getSharedPreferences(FILE_VIBRATE_ACTION, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(VIBRATE_NEED_PUSH, push);
		editor.commit();
	}

	/**
	 * 获取用户cookie
	 */
	private static final String USER_COOKIE = "cookie";

	public static String getUesrInfoCookie(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(USER_INFO, ctx.MODE_PRIVATE);
		// Returns "" when no cookie has been stored.
		return sp.getString(USER_COOKIE, "");
	}

	/**
	 * 清空cookie
	 */
	public static void cleanUserInfoCookie(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(USER_INFO, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in "userinfo", including the "phone" entry read by getUserName,
		// not only the cookie.
		editor.clear();
		editor.commit();
	}

	// 保存消息
	public static void saveMessageUsers(Context ctx, ArrayList<NEWS> data, String userName) {
		// A null context makes the save do nothing; userName must not be null, since isEmpty is
		// called on it.
		if (ctx != null) {
			File file = null;
			if (!userName.isEmpty()) {
				File f = new File(ctx.getFilesDir(), userName);
				if (!f.exists() || !f.isDirectory()) {
					f.mkdir();
				}
				file = new File(f, MESSAGE_USERS);
			} else {
				file = new File(ctx.getFilesDir(), MESSAGE_USERS);
			}

			System.out.println("save message is...." + file.getPath());
			if (file.exists()) {
				// The old file is removed first, so the file holds only the list written below.
				file.delete();
			}
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(file));
				// Any failure, such as a list element that cannot be serialized, is caught and
				// printed rather than thrown to the caller.
				oos.writeObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 删除消息
	public static void deleteFile(Context ctx, String userName) {
		File file = null;
		if (!userName.isEmpty()) {
			File f = new File(ctx.getFilesDir(), userName);
			// Uses the same path rule as saving, so it creates the user's folder if it is missing
			// even though it only deletes.
			if (!f.exists() || !f.isDirectory()) {
				f.mkdir();
			}
			file = new File(f, AccountInfo.MESSAGE_USERS);
		} else {
			file = new File(ctx.getFilesDir(), AccountInfo.MESSAGE_USERS);
		}

		if (file.exists()) {
			System.out.println("delete message url....." + file.getPath());
			file.delete();
		}
	}

	/**
	 * 获取用户名
	 */
	public static String getUserName(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(USER_INFO, ctx.MODE_PRIVATE);
		// An absent "phone" gives "", which sends the message methods to the shared top-level
		// file.
		return sp.getString("phone", "");
	}

	// 读取消息
	public static ArrayList<NEWS> loadMessageUsers(Context ctx, String userName) {
		ObjectInputStream ois = null;
		ArrayList<NEWS> data = null;
		File file = null;
		if (!userName.isEmpty()) {
			File f = new File(ctx.getFilesDir(), userName);
			if (!f.exists() || !f.isDirectory()) {
				f.mkdir();
			}
			file = new File(f, MESSAGE_USERS);
		} else {
			file = new File(ctx.getFilesDir(), MESSAGE_USERS);
		}
		System.out.println("load message is...." + file.getPath());
		if (file.exists()) {
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				// The cast checks only that the object is an ArrayList; the element type is not
				// checked at runtime.
				data = (ArrayList<NEWS>) ois.readObject();
				hasMessage = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A missing file or any read error ends here, so callers always get a list, empty in that
		// case, never null.
		if (data == null) {
			data = new ArrayList<NEWS>();
			hasMessage = false;
		}
		return data;
	}

	/**
	 * 手机网络状态是否畅通
	 */
	public static boolean isConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network; this method then
			// returns false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	// 获取固定格式的日期时间
	public static String getDate() {
		String mYear = "";
		String mMonth = "";
		String mDay = "";
		String mWay = "";
		final Calendar c = Calendar.getInstance();
		// Fixed at GMT+8, so the date does not follow the device's own time zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份
		// Calendar.MONTH counts from 0, so January's 0 becomes "1".
		mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the chain maps each to its Chinese
		// weekday character.
		mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "日";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		// Numbers are not zero-padded: for Tuesday 5 March the result is "3月5日   周二".
		return mMonth + "月" + mDay + "日" + "   周" + mWay;
	}
}
