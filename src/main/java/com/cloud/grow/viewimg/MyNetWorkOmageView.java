/*
 * Offers only the two-argument constructor, so it is made by inflating layout XML and cannot be
 * created from code with just a context.
 */
package com.cloud.grow.viewimg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a head picture; the image loader (or a decoded bitmap) fills it.
 */
public class MyNetWorkOmageView extends ImageView {

	public MyNetWorkOmageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
