/*
 * Stand-in for the pizidea image picker library (served by no registry): shows a local picture in an ImageView.
 */
package com.pizidea.imagepicker;

import android.widget.ImageView;

public interface ImagePresenter {
	void onPresentImage(ImageView imageView, String path, int size);
}
