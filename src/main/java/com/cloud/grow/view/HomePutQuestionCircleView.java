/*
 * Button-like square view that draws a question image with a large "?" and the text 快速提问 below it,
 * switching to a pressed image and text colour while a finger is down. onMeasure forces a square
 * of the smaller side and onDraw scales every size and position from that side. onTouchEvent sets
 * isDOWN on press, clears it on release and calls invalidate so onDraw shows the matching look.
 */
package com.cloud.grow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cloud.grow.R;

public class HomePutQuestionCircleView extends View {

	private boolean isDOWN = false;

	public HomePutQuestionCircleView(Context context) {
		super(context);
	}

	public HomePutQuestionCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePutQuestionCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int realPx;
		if (width > height) {
			realPx = height;
		} else {
			realPx = width;
		}

		// Specs of 300 by 200 give 200 by 200; the spec mode is ignored, so a wrap_content limit
		// is taken in full.
		setMeasuredDimension(realPx, realPx);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		int realPx;
		if (width > height) {
			realPx = height;
		} else {
			realPx = width;
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		RectF rect = new RectF();
		rect.left = 0;
		rect.top = 0;
		rect.right = realPx;
		rect.bottom = realPx;

		Bitmap bitmap = null;
		if (isDOWN) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_put_question_press);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_put_question);
		}
		canvas.drawBitmap(bitmap, null, rect, paint);
		
		if (isDOWN) {
			paint.setColor(getResources().getColor(R.color.home_put_question_text_press));
		} else {
			paint.setColor(Color.WHITE);
		}
		// Integer division comes first: realPx 200 gives 2 times 55, size 110, while any realPx
		// below 100 gives size 0.
		paint.setTextSize(realPx / 100 * 55);
		// For realPx 200 the "?" starts at x 80 with baseline y 110, just left of and below the
		// centre.
		canvas.drawText("?", realPx / 2 - realPx / 10, realPx / 2 + realPx / 20, paint);

		paint.setTextSize(realPx / 8);
		// For realPx 200 the size is 25 and the text starts at x 50 with baseline y 150.
		canvas.drawText("快速提问", realPx / 2 - realPx / 4, realPx / 2 + realPx / 4, paint);

	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDOWN = true;
			this.invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			isDOWN = false;
			this.invalidate();
			break;

		}
		// Returns the base View result, so the view must be clickable for the UP that clears
		// isDOWN to reach this method.
		return super.onTouchEvent(event);
	}
}
