/*
 * Reports the scroll position to one listener during touch. After the finger lifts, it keeps
 * polling every 100 ms while the position still changes, which covers a fling. lastScrollY is
 * shared: onTouchEvent sets it on each event, and the handler compares against it.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NewScrollView extends ScrollView {
	public NewScrollView(Context context) {
		this(context, null);
	}

	public NewScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check that finds the position unchanged still reports it once, then polling
			// ends.
			int scrollY = NewScrollView.this.getScrollY();  
			//此时的距离和记录下的距离不相等，在隔100毫秒给handler发送消息  
            if (lastScrollY != scrollY) {  
                lastScrollY = scrollY;  
                handler.sendMessageDelayed(handler.obtainMessage(), 100);  
            }  
            if (onScrollListener != null) {  
                onScrollListener.onScroll(scrollY);  
            }  
		}
	};  
	
    private OnScrollListener onScrollListener;  
    /**  
     * 记录上次滚动的距离  
     */  
    private int lastScrollY;  
      
    public interface OnScrollListener{  
        /**  
         * 回调方法， 返回NewScrollView滑动的Y方向距离  
         */  
        public void onScroll(int scrollY);  
    }  
  
    /**  
     * 设置滚动接口  
     * @param onScrollListener  
     */  
    public void setOnScrollListener(OnScrollListener onScrollListener){  
        this.onScrollListener = onScrollListener;  
    }  
  
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener != null){  
            onScrollListener.onScroll(lastScrollY = this.getScrollY());  
        }  
        
        switch(ev.getAction()){  
        case MotionEvent.ACTION_UP:  
            // Only ACTION_UP starts polling; the first check sees movement only if the view has
            // moved since this event.
            handler.sendMessageDelayed(handler.obtainMessage(), 100);  
            break;  
        }
		
		return super.onTouchEvent(ev);
	}
}
