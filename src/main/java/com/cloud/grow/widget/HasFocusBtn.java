/*
 * Inflates hasfocus_txt_imgbtn_layout into itself (attachToRoot true), so its image and text
 * become children and the whole layout takes a single click listener.
 */
package com.cloud.grow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cloud.grow.R;

/**
 * The "followed" button shown beside an expert the user follows; clicking it cancels the follow.
 * An image and a text from its own layout, clicked as one view.
 */
public class HasFocusBtn extends LinearLayout {

	public HasFocusBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hasfocus_txt_imgbtn_layout, this, true);
	}
}
