/*
 * Lists the invite rules fetched from the server as key and value rows. onCreate sets up the
 * views, registers this activity with a UserInfoModel and requests the rules. The list has no
 * adapter until the response whose URL ends with GET_INVITE_RULE arrives.
 */
package com.talralio.bubudao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.talralio.bubudao.R;
import com.talralio.bubudao.config.ServerConfig;
import com.talralio.bubudao.entity.INVITE;
import com.talralio.bubudao.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleActivity extends BaseActivity implements BusinessResponse {
	private ImageView topBack;
	private TextView topName;
	private ListView lvRule;
	private UserInfoModel userInfoModel;
	/**
	 * Starts empty and is replaced by the model's list on response; the adapter reads this field
	 * on every call, so it always sees the current reference.
	 */
	private List<INVITE> invites = new ArrayList<INVITE>();

	private void assignViews() {
		topBack = (ImageView) findViewById(R.id.top_back);
		topBack.setVisibility(View.VISIBLE);
		topName = (TextView) findViewById(R.id.top_name);
		topName.setText("邀请规则");
		lvRule = (ListView) findViewById(R.id.lv_rule);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		assignViews();
		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		userInfoModel.getInviteRule();

		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ServerConfig.GET_INVITE_RULE)) {
			// Takes the model's list reference rather than a copy, and installs a new adapter each
			// time such a response arrives.
			invites = userInfoModel.invites;
			lvRule.setAdapter(new MyAdapter());
		}
	}

	/**
	 * Row count and contents come straight from invites, and each item id is simply the row's
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return invites.size();
		}

		@Override
		public Object getItem(int position) {
			return invites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each call inflates a fresh item_rule row and tags it with a new holder.
			if (0 == 0) {
				convertView = LayoutInflater.from(RuleActivity.this).inflate(
						R.layout.item_rule, null);
				viewHolder = new ViewHolder();
				viewHolder.tvSysinfoKey = (TextView) convertView
						.findViewById(R.id.tv_sysinfoKey);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows each INVITE's sysinfoKey beside its sysinfoValue.
			viewHolder.tvSysinfoKey.setText(invites.get(position).sysinfoKey);
			viewHolder.tvContent.setText(invites.get(position).sysinfoValue);

			return convertView;
		}
	}

	/**
	 * Caches the two text views of a row so they are looked up once per inflated row.
	 */
	class ViewHolder {
		TextView tvSysinfoKey;
		TextView tvContent;
	}
}
