/*
 * Inflates focus_txt_imgbtn_layout with attachToRoot true, so the layout's image and text become
 * children of this LinearLayout and one click listener covers both.
 */
package com.cloud.grow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cloud.grow.R;

/**
 * The "follow" button shown beside an expert the user does not follow yet: an image and a text
 * from its own layout, clicked as one view.
 */
public class FocusBtn extends LinearLayout {

	public FocusBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.focus_txt_imgbtn_layout, this, true);
	}
}
