package com.ralbemex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A line of strokeWidth height, centred vertically, split into equal sections side by side, one
 * per colour in order.
 */
public class ColorsShape extends Shape {

	private float mStrokeWidth;
	private int[] mColors;

	public ColorsShape(float strokeWidth, int[] colors) {
		mStrokeWidth = strokeWidth;
		mColors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float ratio = 1f / mColors.length;
		float top = (getHeight() - mStrokeWidth) / 2f;
		float bottom = top + mStrokeWidth;
		float start = 0;
		for (int i = 0; i < mColors.length; i++) {
			paint.setColor(mColors[i]);
			float end = i == mColors.length - 1 ? getWidth() : start + getWidth() * ratio;
			canvas.drawRect(start, top, end, bottom, paint);
			start = end;
		}
	}
}
