/*
 * A themed dialog that takes its title from the constructor, checks the entered nickname and
 * passes it to the changUserName hook before closing.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talralio.bubudao.R;

/**
 * 修改昵称对话框：确定时把输入的昵称交给 changUserName（由调用方重写）并关闭
 */
public class UserInfoDialog extends Dialog implements View.OnClickListener {

	private String title;
	private EditText etNickname;

	public UserInfoDialog(Context context, int theme, String title) {
		super(context, theme);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_name);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		etNickname = (EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.btn_user_confirm).setOnClickListener(this);
		findViewById(R.id.btn_user_cancel).setOnClickListener(this);
	}

	/**
	 * Empty here. A subclass receives the trimmed, non-empty nickname, and the dialog is dismissed
	 * right after the method returns.
	 */
	public void changUserName(String nickName) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_confirm:
			String nickName = etNickname.getText().toString().trim();
			// Input made only of spaces counts as empty after trimming: the toast shows and the
			// dialog stays open.
			if (nickName.length() == 0) {
				Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			changUserName(nickName);
			dismiss();
			break;
		// Cancel closes the dialog without calling the hook.
		case R.id.btn_user_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
