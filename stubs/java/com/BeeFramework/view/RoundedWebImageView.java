/*
 * Stand-in for BeeFramework's RoundedWebImageView (served by no registry): a WebImageView for
 * avatars.
 */
package com.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedWebImageView extends WebImageView {
	public RoundedWebImageView(Context context) {
		super(context);
	}

	public RoundedWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
