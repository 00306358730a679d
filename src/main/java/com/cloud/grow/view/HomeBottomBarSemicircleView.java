/*
 * Paints a circle as wide as the view, anchored at the top-left, filled in home_bottom and
 * outlined in question_time_back. Only the part inside the view's bounds shows, so a view shorter
 * than it is wide shows the upper half as a semicircle.
 */
package com.cloud.grow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cloud.grow.R;

public class HomeBottomBarSemicircleView extends View {

	public HomeBottomBarSemicircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeBottomBarSemicircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeBottomBarSemicircleView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(getResources().getColor(R.color.home_bottom));
		canvas.drawArc(new RectF(0, 0, getWidth(), getWidth()), 180, 360, false, p);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(getResources().getColor(R.color.question_time_back));
		// The same oval is drawn again as a stroke, so the outline lies over the fill.
		canvas.drawArc(new RectF(0, 0, getWidth(), getWidth()), 180, 360, false, p);
	}

}
