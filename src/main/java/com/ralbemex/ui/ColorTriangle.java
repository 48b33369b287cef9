/*
 * Paints a triangle over the upper-right half of the view, cut off by the top-left to bottom-right
 * diagonal, and writes a label along that diagonal. reInit rebuilds both paths and the text
 * offsets when the size or text changes; onDraw only paints them with the one Paint.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ColorTriangle extends View {

	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path mPath = new Path();
	private Path mTextPath = new Path();
	private String mText = "稳赚";
	private int mTextSize;
	private int mTextColor = Color.WHITE;
	private int mTextXOffset;
	private int mTextYOffset;//基于baseline偏移量
	private int mTriangleColor;

	public ColorTriangle(Context context) {
		super(context);
	}
	
	public ColorTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ColorTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reInit(w,h);
	}

	public void setTriangleColor(int color){
		mTriangleColor = color;
		postInvalidate();
	}

	/**
	 * Called before layout, this builds paths for a 0 by 0 size; onSizeChanged rebuilds them once
	 * a real size arrives. Until this runs, the text size stays 0.
	 */
	public void setText(String text, int color, int size){
		mText = text;
		mTextColor = color;
		mTextSize = size;
		reInit(getWidth(),getHeight());
		postInvalidate();
	}

	private void reInit(int w, int h){
		mPath.reset();
		mPath.moveTo(0,0);
		mPath.lineTo(w,h);
		mPath.lineTo(w,0);
		mPath.lineTo(0,0);
		mPath.close();

		mTextPath.reset();
		mTextPath.moveTo(0,0);
		mTextPath.lineTo(w,h);

		mPaint.setTextSize(mTextSize);
		float width = mPaint.measureText(mText);
		// Centres the text on the diagonal. With w = h = 100 the diagonal is about 141.4, so text
		// 40 wide starts at (int)(70.7 - 20) = 50.
		mTextXOffset = (int)(Math.sqrt(w*w + h*h)/2 - width/2);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// A negative offset moves the text off the diagonal toward the triangle, by the font
		// descent plus a tenth of the width.
		mTextYOffset = -(int)fm.descent - w/10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(mTriangleColor);
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(mTextColor);
		canvas.drawTextOnPath(mText,mTextPath,mTextXOffset,mTextYOffset,mPaint);
	}
}
