/*
 * Draws a loading indicator inside the largest square centered in its bounds. Four colored squares
 * lettered S, A, L and E slide together into one bar labeled SALE; the bar changes shape, changes
 * back, and the squares slide apart again. Three fields carry the whole state: mMoveOffset1 for
 * the slide, mScaleOffset1 for the shape change, and mTextScaleSize for extra text size; draw
 * reads them and never changes them. They are written either by the repeating Animation that the
 * View constructor builds and start hands to the view, or by setProgressValue. onBoundsChange and
 * initData derive every size from the square and reset the offsets.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ralbemex.utils.Utility;

public class LoadingDrawable extends Drawable implements Animatable {
    private static final String TAG = "LoadingDrawable";
    private static final boolean DEBUG = false; // 输出调试信息开关

    /**
     * Extra text size, in dp, that the joined bar's label gains at the peak of the animation; it
     * is converted with Utility.dip2px each time it is used.
     */
    private static final int TEXTSCALESIZEDP = 6;
    private static final int RECTCOUNT = 4;
    /**
     * setProgressValue spends the first totalValue / VALUE_PROPOTION of progress on sliding and
     * the rest on changing shape.
     */
    private static final float VALUE_PROPOTION = 1.5f;
    private static final int RECTCOLOR = 0xFFFF655B;


    /**
     * Four equal phases: slide together, change shape, change back, slide apart, making 1200 ms
     * per cycle.
     */
    static final int ANIM_DURA1 = 300;
    static final int ANIM_DURA2 = 300;
    static final int ANIM_DURA3 = 300;
    static final int ANIM_DURA4 = 300;
    static final int ANIM_DURATION = ANIM_DURA1 + ANIM_DURA2 + ANIM_DURA3 + ANIM_DURA4;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();//绘图区域
    /**
     * Width of one of the four slots, a quarter of the square's side.
     */
    private float mInitPerRect = 0;
    /**
     * Unit for every size, a quarter slot; each small square is 2 * mBase1 on a side. For a 160 px
     * square the slot is 40, mBase1 is 10 and the squares are 20 px.
     */
    private float mBase1 = 0;

    private float mMoveOffset1 = 0;
    private float mScaleOffset1 = 0;

    private int mTextSize = 0;
    private float mTextScaleSize  = 0;

    View mView;
    private Context mContext;
    Animation mAnimation;
    /**
     * Interpolated time of the previous frame; each phase adds only the change since then, so the
     * offsets build up frame by frame rather than being set outright.
     */
    float lastInterpolatedTime;


    /**
     * This constructor builds no Animation and keeps mView null, so only setProgressValue changes
     * what this instance draws, and start and stop do nothing. Bounds are not known yet, so
     * initData leaves every size at 0.
     */
    public LoadingDrawable(Context context) {
        mContext = context;
        initData();
    }

    /**
     * Only this constructor creates mAnimation, so start, stop and isRunning have an effect only
     * on instances made here; the view must not be null.
     */
    public LoadingDrawable(View view) {
        mView = view;
        if (mView == null) {
            throw new IllegalArgumentException("View 不可为空！");
        }
        mPaint.setColor(0xffffffff);
        mContext = mView.getContext();
        
        final Interpolator accInterpolator = new AccelerateDecelerateInterpolator();
        final Interpolator decInterpolator = new DecelerateInterpolator();
		mAnimation = new Animation(){
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				
				// Maps the 0..1 fraction of the cycle onto 0..1200 ms so the phase can be picked
				// by elapsed time; for example 0.6 gives 720 ms, which falls in phase three.
				float tempDuration =  LoadingDrawable.ANIM_DURATION * interpolatedTime;
				float lastIntepolatedDuration = LoadingDrawable.ANIM_DURATION * lastInterpolatedTime;
				
				if(tempDuration <=  LoadingDrawable.ANIM_DURA1) {//第一部分
					// Rescales both times to a 0..1 fraction of this phase before interpolating.
					tempDuration /= LoadingDrawable.ANIM_DURA1;
					lastIntepolatedDuration /= LoadingDrawable.ANIM_DURA1;
					// The slide grows by mBase1 times the rise of the interpolated fraction since
					// the last frame, so over the phase the squares slide a total close to mBase1.
					float add = mBase1 * (accInterpolator.getInterpolation(tempDuration) - accInterpolator.getInterpolation(lastIntepolatedDuration));	
					mMoveOffset1 += add;
				} else if(tempDuration <=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2) {//第二部分
					// Pins the slide at its full value so phase two starts from the joined bar.
					mMoveOffset1 = mBase1;
					tempDuration -=  LoadingDrawable.ANIM_DURA1;
					tempDuration /=  LoadingDrawable.ANIM_DURA2;
					lastIntepolatedDuration -=  LoadingDrawable.ANIM_DURA1;
					lastIntepolatedDuration /=  LoadingDrawable.ANIM_DURA2;
					float add = mBase1 * (accInterpolator.getInterpolation(tempDuration) - accInterpolator.getInterpolation(lastIntepolatedDuration));	
					mScaleOffset1 += add;
					
					// The text grows by the same interpolated step, scaled to TEXTSCALESIZEDP
					// converted with Utility.dip2px.
					float add_textsize = Utility.dip2px(mView.getContext(), TEXTSCALESIZEDP) *
							(accInterpolator.getInterpolation(tempDuration) - accInterpolator.getInterpolation(lastIntepolatedDuration));	
					mTextScaleSize +=  add_textsize;
				} else if(tempDuration <=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2 +  LoadingDrawable.ANIM_DURA3) {//第三部分
					tempDuration -=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2;
					tempDuration /=  LoadingDrawable.ANIM_DURA3;
					lastIntepolatedDuration -=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2;
					lastIntepolatedDuration /=  LoadingDrawable.ANIM_DURA3;
					float add = mBase1 * (decInterpolator.getInterpolation(tempDuration) - decInterpolator.getInterpolation(lastIntepolatedDuration));	
					// The shape change is undone along a decelerate curve, while the text shrink
					// below uses the accelerate-decelerate curve.
					mScaleOffset1 -= add;
					
					float add_textsize = Utility.dip2px(mView.getContext(), TEXTSCALESIZEDP) *
							(accInterpolator.getInterpolation(tempDuration) - accInterpolator.getInterpolation(lastIntepolatedDuration));	
					mTextScaleSize -=  add_textsize;

				} else if(tempDuration <=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2 +  LoadingDrawable.ANIM_DURA3 +  LoadingDrawable.ANIM_DURA4) {//第四部分
					// Pins the shape change at mBase1, which keeps draw out of its bar branch so
					// only the separating squares are shown.
					mScaleOffset1 = mBase1;
					tempDuration -=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2 +  LoadingDrawable.ANIM_DURA3;
					tempDuration /=  LoadingDrawable.ANIM_DURA4;
					lastIntepolatedDuration -=  LoadingDrawable.ANIM_DURA1 +  LoadingDrawable.ANIM_DURA2 +  LoadingDrawable.ANIM_DURA3;
					lastIntepolatedDuration /=  LoadingDrawable.ANIM_DURA4;
					float add = mBase1 * (decInterpolator.getInterpolation(tempDuration) - decInterpolator.getInterpolation(lastIntepolatedDuration));	
					mMoveOffset1 -= add;

				}
				// Stored after the phase work so that the next frame's step is measured from this
				// one.
				LoadingDrawable.this.lastInterpolatedTime = interpolatedTime;
			    invalidateSelf();

			}
		};
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// A fresh run must not measure its first step from the last frame of an earlier
				// run.
				lastInterpolatedTime = 0;
				initData();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Each cycle restarts from zero offsets; lastInterpolatedTime is left as it is
				// here.
				initData();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	    // Linear interpolation with infinite restarts makes interpolatedTime rise steadily from 0
	    // to 1 every 1200 ms, so the per-phase curves above supply all the easing.
	    mAnimation.setDuration(ANIM_DURATION);
		mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setInterpolator(new LinearInterpolator());

    }
    
    private void initData() {
        // Depends on mRect, so before onBoundsChange every size here is 0.
        mInitPerRect = (mRect.right - mRect.left) / (float)RECTCOUNT;
        mBase1 = mInitPerRect / 4.0f;
        mMoveOffset1 = 0;
        mScaleOffset1 = 0;
        
        // Letters are half a slot high, the same as a small square's side.
        mTextSize = (int)(mInitPerRect / 2.0f);
        mTextScaleSize = 0;
    }

    /**
     * 设置当前进度值，设置 changeValue 的变换出现矩形的放大效果！
     * 注意当 changeValue <= totalValue / 1.5f 时候变化部分为矩形 移动转变
     * 当 changeValue > totalValue / 1.5f 时候变化部分为放大效果
     * @param changeValue
     * @param totalValue
     */
    public void setProgressValue(float changeValue, float totalValue)  {
    	// mBase1 is still 0 while no bounds are set.
    	if(0 == mBase1) initData();
        // With totalValue 150 the threshold is 100. A changeValue of 50 slides halfway
        // (mMoveOffset1 = 0.5 * mBase1). A changeValue of 125 joins the squares and sets
        // mScaleOffset1 = 0.25 * mBase1, with the text grown by a quarter of the dip2px value,
        // truncated to int.
        if(changeValue <= totalValue / VALUE_PROPOTION) {//矩形移动
            mScaleOffset1 = 0f;
            float add = changeValue / (totalValue / VALUE_PROPOTION);
            mMoveOffset1 = mBase1 * add;
        } else if(changeValue <= totalValue) {//当前值大于totalValue / VALUE_PROPOTION 
            mMoveOffset1 = mBase1;
            // At changeValue == totalValue this fraction is VALUE_PROPOTION - 1, that is 0.5, so
            // progress never takes the shape change past half of mBase1.
            float add = (changeValue - totalValue / VALUE_PROPOTION) / (totalValue / VALUE_PROPOTION);
            mScaleOffset1 = mBase1 * add;
            mTextScaleSize = (int)(Utility.dip2px(mContext, TEXTSCALESIZEDP) * add);
        } else {//数据不合理，不调用invalidateSelf
            return;
        }
        
        invalidateSelf();

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        // Fits the largest square, centered on the longer axis. For 100 x 200 bounds at the
        // origin, top = 0 + 100 - 50 = 50 and bottom = 150. The halves use integer division.
        if(w < h) { //按宽度缩放，上下小于宽度
            mRect.left = bounds.left;
            mRect.right = bounds.right;
            mRect.top = bounds.top + h / 2 - w / 2;//上下居中
            mRect.bottom = mRect.top + w;
        } else if(w > h){ //按高度缩放， 左右小于高度
            mRect.top = bounds.top;
            mRect.bottom = bounds.bottom;
            mRect.left = bounds.left + w / 2 - h / 2;//左右居中
            mRect.right = mRect.left + h;
        } else { //宽等于高
            mRect.left = bounds.left;
            mRect.top = bounds.top;
            mRect.right = bounds.right;
            mRect.bottom = bounds.bottom;
        }
        // Recomputes the sizes and clears the offsets, so a bounds change during the animation
        // restarts the picture.
        initData();
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize + mTextScaleSize);
        Rect rect = new Rect();
        String str = "";
        float offset = 0;
        // When mMoveOffset1 has reached mBase1 and mScaleOffset1 is 0 or at least mBase1, neither
        // branch draws anything.
        if(mMoveOffset1 < mBase1) {//矩形移动
            for(int i = 0; i < RECTCOUNT; i++) {
                offset = 0;
                // Squares 0 to 3 slide by 3, 1, -1 and -3 times mMoveOffset1. At the full slide
                // their left edges move from 1, 5, 9, 13 to 4, 6, 8, 10 in units of mBase1, so the
                // four squares, each 2 units wide, touch and form one bar 8 units wide centered on
                // mRect.
                if(0 == i) {
                    offset = mMoveOffset1 * 3;
                    str = "S";
                } else if(1 == i) {
                    offset = mMoveOffset1;
                    str = "A";
                } else if(2 == i){
                    offset = -1 * mMoveOffset1;
                    str = "L";
                } else if(3 == i) {
                    offset = -3 * mMoveOffset1;
                    str = "E";
                }
                // The extra mBase1 centers each 2 * mBase1 square in its 4 * mBase1 slot; the int
                // casts truncate each edge.
                rect.left = (int)(mRect.left + mBase1 + offset + i * mInitPerRect);
                rect.right = (int)(rect.left + mBase1 * 2);
                rect.top = (int)(mRect.centerY() - mBase1);
                rect.bottom = (int)(mRect.centerY() + mBase1);
            	mPaint.setColor(RECTCOLOR);
                canvas.drawRect(rect, mPaint);
            	mPaint.setColor(0xffffffff);
                // Letters keep the base size; only the joined label uses mTextScaleSize.
                mPaint.setTextSize(mTextSize);
                setTextCenterVer(str, true, rect.left, rect.top, rect.right, rect.bottom, mPaint, canvas);
            }
        } else if(mScaleOffset1 > 0 && mScaleOffset1 < mBase1) {//放大效果
            // At mScaleOffset1 0 this is exactly the joined bar, 8 by 2 units. As the offset grows
            // the bar narrows by 2 * mScaleOffset1 and gets taller by the same amount, reaching 6
            // by 4 units at mBase1.
            rect.left = (int)(mRect.centerX() - mBase1 * 4 + mScaleOffset1);
            rect.right = (int)(mRect.centerX() + mBase1 * 4 - mScaleOffset1);
            rect.top = (int)(mRect.centerY() - mBase1 - mScaleOffset1);
            rect.bottom = (int)(mRect.centerY() + mBase1 + mScaleOffset1);
            mPaint.setColor(RECTCOLOR);
            canvas.drawRect(rect, mPaint);
        	mPaint.setColor(0xffffffff);
            mPaint.setTextSize(mTextSize+mTextScaleSize);
            setTextCenterVer("SALE", true, rect.left, rect.top, rect.right, rect.bottom, mPaint, canvas);
        }
    }

    /**
     * 在区域中画正中间的文字
     *
     * @param content
     * @param isCenterHor 是否水平居中
     * @param starx
     * @param stary
     * @param endx
     * @param endy
     * @param paint
     * @param canvas
     */
    private void setTextCenterVer(String content, boolean isCenterHor, int starx, int stary, int endx, int endy,
            Paint paint, Canvas canvas) {
        Rect targetRect = new Rect(starx, stary, endx, endy); // The rectangle to draw text in.

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Baseline
        int baseline = targetRect.top
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        if (isCenterHor) {// 中间对齐
            // The alignment stays set on the shared paint after this call.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, targetRect.centerX(), baseline, paint);
        } else {// 靠左对齐
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(content, targetRect.left, baseline, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
         // Translucent because everything outside the squares is left unpainted.
         return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
		if (mView != null) {
			// Only the View constructor sets mView, so with the Context constructor this does
			// nothing; otherwise the view's animation calls applyTransformation on each frame.
			mView.startAnimation(mAnimation);
		}
    }

    @Override
    public void stop() {
        if (mAnimation != null) {
            // Cancelling does not reset the offsets, so draw keeps showing the last frame.
            mAnimation.cancel();
        }
    }

	@Override
	public boolean isRunning() {
		// Always false for the Context constructor, where mAnimation is null.
		return mAnimation != null && mAnimation.hasStarted() && !mAnimation.hasEnded();
	}

}
