/*
 * Keeps received push messages in a static list shared by every instance, and mirrors it to
 * per-user storage through AccountInfo, keyed by the current user name.
 */
package com.talralio.bubudao.model;

import android.content.Context;

import com.talralio.bubudao.config.AccountInfo;
import com.talralio.bubudao.entity.NEWS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {

	private Context context;
	public static ArrayList<NEWS> news = new ArrayList<NEWS>();

	public MessageModel(Context context) {
		this.context = context;
		// The messages saved before a restart are loaded once, so new ones are saved beside them.
		if (news.isEmpty()) {
			news = AccountInfo.loadMessageUsers(context, AccountInfo.getUserName(context));
		}
	}

	public void saveMessage(JSONObject jsonObject) {

		try {
			NEWS msg = NEWS.fromJson(jsonObject);
			// New messages start unread (0), and saving rewrites the whole list for the user.
			msg.setRead(0);
			news.add(msg);
			AccountInfo.saveMessageUsers(context, news,
					AccountInfo.getUserName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 清空消息推送
	public void clearMessage() {
		// AccountInfo.hasMessage lets the stored file be deleted even when the in-memory list is
		// already empty.
		if (news.size() > 0 || AccountInfo.hasMessage) {
			news.clear();
			AccountInfo.deleteFile(context, AccountInfo.getUserName(context));
		}
	}

	public void markMessageRead() {
		// Nothing is saved here, so the read flags exist only in memory until the list is saved
		// again.
		if (news.size() > 0) {
			for (NEWS msg : news) {
				msg.setRead(1);
			}
		}
	}
}
