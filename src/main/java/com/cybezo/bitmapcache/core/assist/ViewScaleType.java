/*
 * Maps an ImageView's scale type to one of two strategies: shrink the image to fit inside the
 * view, or fill the view and crop.
 */
package com.cybezo.bitmapcache.core.assist;

import android.widget.ImageView;

/** 允许ImageLoader决定哪种缩放下ImageView. */
public enum ViewScaleType {

	/** 缩小保证图像是相同大小或者小于View大小. 因此，每个图像尺寸等于或小于View相应尺寸. */
	FIT_INSIDE,

	/** 对图像进行缩放，拉伸，以填充目标View，并不能保证图片的长和宽能完全显示出来，可能有部分信息被View的边界剪切掉。 */
	CROP;

	/** Defines scale type of {@link android.widget.ImageView}. */
	public static ViewScaleType fromImageView(ImageView imageView) {
		switch (imageView.getScaleType()) {
		case FIT_CENTER:
		case FIT_XY:
		case FIT_START:
		case FIT_END:
		case CENTER_INSIDE:
			return FIT_INSIDE;

		// MATRIX, CENTER, CENTER_CROP and any other scale type fall back to CROP.
		case MATRIX:
		default:
			return CROP;
		}
	}
}
