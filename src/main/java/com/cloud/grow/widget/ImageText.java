/*
 * Compound view that inflates a layout into itself holding one image view and one text view, then
 * forwards image, scale type, text, text size and padding setters to those two children. Every
 * constructor goes through the same init, so both child references are set before any setter can
 * run.
 */
package com.cloud.grow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.grow.R;

public class ImageText extends RelativeLayout {
    private ImageView mIV = null;
    private TextView mTV = null;

    public ImageText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }
    public ImageText(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }
    public ImageText(Context context){
        super(context);
        init(context);
    }
    private void init(Context context){
        // Attaching the inflated layout to this widget makes its views children here, so the
        // findViewById calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.widget_image_text, this, true);
        mIV = (ImageView)this.findViewById(R.id.widget_iv);
        mTV = (TextView)this.findViewById(R.id.widget_tv);
        // Images stretch to fill the view by default; setImageViewScaleType replaces this setting.
        mIV.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setImageResource(int resId){
        mIV.setImageResource(resId);
    }
    public void setImageBitmap(Bitmap bm){
        mIV.setImageBitmap(bm);
    }
    public void setImageViewScaleType(ImageView.ScaleType scaleType){
        mIV.setScaleType(scaleType);
    }

    public void setText(String text){
        mTV.setText(text);
    }
    public void setTextSize(float size){
        mTV.setTextSize(size);
    }
    public void setTextPadding(int l,int t,int r,int b){
        mTV.setPadding(l, t, r, b);
    }
}
