/*
 * Shows a centered dialog with three wheel pickers for day, hour and minute, and reports the
 * chosen labels when commit is tapped. onCreate inflates the layout, binds the views, sizes the
 * window, fills each picker with its label list and wires the listeners. Each value-change
 * listener copies the displayed label into selectDay, selectHour or selectMinute. onClick hands
 * those three strings to the ClickListener passed to the constructor. The day listener also swaps
 * the hour list, since only today offers the immediate-pickup entry.
 */
package com.talralio.bubudao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.talralio.bubudao.R;
import com.talralio.bubudao.utils.NumberPicker;

public class TimePickerDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private Button btnCancle,btnCommit;
	private NumberPicker pickerDay,pickerHour,pickerMinute;
	private ClickListener listener;
	/**
	 * The three defaults match index 0 of each picker's list, so committing without scrolling
	 * sends the first label of each.
	 */
	private String selectDay = "今天";
	private String selectHour = "立即取货";
	private String selectMinute = "00分";
	public interface ClickListener{
		public void onCommitBtnClick(String day,String hour,String minute);
	}
	
	
	public TimePickerDialog(Context context,ClickListener listener) {
		super(context, R.style.SampleTheme_Light);
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * The content view must be set first, since findViewById searches the inflated layout;
	 * onCreate calls this right after setContentView.
	 */
	private void assignViews(){
		btnCancle = (Button) findViewById(R.id.btn_cancle);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		pickerDay = (NumberPicker) findViewById(R.id.picker_day);
		pickerHour = (NumberPicker) findViewById(R.id.picker_hour);
		pickerMinute = (NumberPicker) findViewById(R.id.picker_minute);
	}
	
	private void initDialog() {
		Window dialogWindow = this.getWindow();
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE); // 获取窗口装置
		Display d = m.getDefaultDisplay(); // 获取屏幕
		LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		dialogWindow.setGravity(Gravity.CENTER); // 居中显示
		// Example: a display 1080 px wide gives (int)(1080*0.8) = 864 px.
		p.width = (int) (d.getWidth()*0.8); // 宽度为屏幕宽度的0.8
		p.height = LayoutParams.WRAP_CONTENT; // 高度随内容
		dialogWindow.setAttributes(p); // 将属性设置给对话框
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time_picker);
		assignViews();
		initDialog();
		
		String[] day = new String[]{"今天","明天","后天"};
		pickerDay.setMinValue(0);
		pickerDay.setDisplayedValues(day);
		pickerDay.setMaxValue(day.length-1);
		pickerDay.setEditTextEnabled(false);
		// Both hour lists hold 24 labels, so the index range 0..23 is the same for today and for
		// other days. The current index therefore stays valid when the day listener swaps lists.
		// Index 0 is the immediate-pickup label for today but "00时" for any other day.
		final String[] todayhour = new String[]{"立即取货","00时","01时","02时","03时","04时","5时","6时","7时","8时","9时","10时","11时","12时","13时","14时","15时","16时","17时","18时","19时","20时","21时","22时"};
		final String[] hour = new String[]{"00时","01时","02时","03时","04时","5时","6时","7时","8时","9时","10时","11时","12时","13时","14时","15时","16时","17时","18时","19时","20时","21时","22时","23时"};
		pickerHour.setMinValue(0);
		pickerHour.setDisplayedValues(todayhour);
		pickerHour.setMaxValue(todayhour.length-1);
		pickerHour.setEditTextEnabled(false);
		final String[] minute = new String[]{"00分","10分","20分","30分","40分","50分"};
		pickerMinute.setMinValue(0);
		pickerMinute.setDisplayedValues(minute);
		pickerMinute.setMaxValue(minute.length-1);
		pickerMinute.setEditTextEnabled(false);
		
		btnCancle.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		
		pickerDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Choosing today swaps in the list with the immediate-pickup entry, and any other
				// day uses 00–23. The hour index is kept across the swap, so the hour is read again.
				if(pickerDay.getDisplayedValues()[newVal].endsWith("今天")){
					pickerHour.setDisplayedValues(todayhour);
					pickerHour.setMinValue(0);
					pickerHour.setMaxValue(todayhour.length-1);
				}else{
					pickerHour.setDisplayedValues(hour);
					pickerHour.setMinValue(0);
					pickerHour.setMaxValue(hour.length-1);
				}
				// selectHour is read again from the new list at the unchanged index. At index 0,
				// moving from today to tomorrow turns it from the immediate-pickup label into
				// "00时".
				selectDay = pickerDay.getDisplayedValues()[newVal];
				selectHour = pickerHour.getDisplayedValues()[pickerHour.getValue()];
			}
		});
		pickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				selectHour = pickerHour.getDisplayedValues()[newVal];
			}
		});
		pickerMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				selectMinute = pickerMinute.getDisplayedValues()[newVal];
			}
		});
	}

	/**
	 * Commit only forwards the three stored labels and leaves the dialog open; cancel dismisses it
	 * without calling the listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			listener.onCommitBtnClick(selectDay,selectHour,selectMinute);
			break;
		case R.id.btn_cancle:
			this.dismiss();
			break;
			
		default:
			break;
		}
	}

	
}
