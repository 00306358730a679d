/*
 * Inflates txt_imgbtn_layout into itself and keeps its txtimgbtn_text view. setText changes only
 * that text, and the image stays as laid out.
 */
package com.cloud.grow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.grow.R;

/**
 * A text with an image beside it that acts as one button (the filter buttons above the hot
 * question list). The text is set from code; the image comes from the layout.
 */
public class TxtImgBtn extends LinearLayout {
	private TextView mTV;

	public TxtImgBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.txt_imgbtn_layout, this, true);
		// Looked up right after inflation; findViewById returns null if the layout lacks this id,
		// and setText would then fail.
		mTV = (TextView) findViewById(R.id.txtimgbtn_text);
	}

	public void setText(String text) {
		mTV.setText(text);
	}
}
