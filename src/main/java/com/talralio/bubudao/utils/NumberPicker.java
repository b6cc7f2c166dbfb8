/*
 * Subclass of the platform picker whose value listener receives this subclass, plus a switch that
 * stops focus from reaching the inner text field.
 */
package com.talralio.bubudao.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 系统 NumberPicker 加上：可关闭输入框编辑，以及回调本类的值变化监听
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false 时中间的数字不能点开键盘编辑，只能滚动选择 */
	public void setEditTextEnabled(boolean enabled) {
		setDescendantFocusability(enabled ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// Wraps the listener so callbacks hand over NumberPicker.this; passing null clears the
		// platform listener.
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	@Override
	public void setDisplayedValues(String[] displayedValues) {
		// 新数组比当前范围短时先缩小最大值，保证每个值都有对应的文字
		if (displayedValues != null && getMaxValue() - getMinValue() >= displayedValues.length) {
			setMaxValue(getMinValue() + displayedValues.length - 1);
		}
		super.setDisplayedValues(displayedValues);
	}
}
