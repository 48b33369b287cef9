/*
 * Draws the entries in equal-height rows down the view and turns a touch's Y position into a row
 * index. onTouchEvent keeps that index in mChoose and asks for a redraw, and onDraw reads it to
 * tint the whole bar and the chosen entry.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldedor.credit.R;

/**
 * The vertical index of the city list: 定位, 热门 and A to Z, one entry per section of
 * LocationCityActivity's list in the same order. Touching or sliding over an entry reports its
 * index (0 = GPS city, 1 = hot cities, 2 = A ... 27 = Z) to the listener.
 */
public class CitySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int s);
	}

	private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private static final int LETTER_COLOR = 0xff666666;

	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no entry is touched, so no background is drawn and all entries use LETTER_COLOR.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mActiveBgColor;
	private final int mActiveLetterColor;

	public CitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActiveBgColor = getResources().getColor(R.color.city_side_active_color);
		mActiveLetterColor = getResources().getColor(R.color.city_side_letter_active_color);
		mPaint.setTextSize(getResources().getDimension(R.dimen.city_side_text_size));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChoose >= 0) {
			canvas.drawColor(mActiveBgColor);
		}
		float rowHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? mActiveLetterColor : LETTER_COLOR);
			// Centres the baseline in row i; ascent is negative, so rowHeight 40, ascent -30,
			// descent 8 gives y = 40i + 31.
			float y = rowHeight * i + (rowHeight - fm.ascent - fm.descent) / 2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Y 350 on a 560-pixel bar gives 350 / 560 × 28 = 17.5, which becomes 17, "P"; indexes
		// outside the bar fail the range check below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener is called once per new row, not on every move inside the same row.
			if (index >= 0 && index < LETTERS.length && index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(index);
				}
				invalidate();
			}
			break;
		default:
			mChoose = -1;
			invalidate();
			break;
		}
		// Consuming DOWN is what brings the later MOVE and UP events here.
		return true;
	}
}
