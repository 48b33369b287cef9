/*
 * Keeps one shared NetTracker, created on the first getInstance call, with start-time state and a
 * StopThread that can end a tracking session after a delay. getInstance, startTrack and stopTrack
 * are synchronized, so calls on the shared instance do not overlap.
 */
package com.ralbemex.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NetTracker {
	
	private static final String TAG = "NetTracker";
	
	private long mStartSen;
	
	private long mStartRec;
	
	private long mStartTime;
	
	private boolean isTracking = false;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
	
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
	
	private StopThread mStopThread;
	
	private Context mContext;
	
	private static final boolean DEBUG = false;
	
	@SuppressWarnings("unused")
	private int mUid = -1;
	
	private static NetTracker mInstance;
	
	private NetTracker() {}
	
	public static synchronized NetTracker getInstance() {
		if (mInstance == null) {
			mInstance = new NetTracker();
		}
		return mInstance;
	}
	
	public synchronized void startTrack(Context ctx) {
		startTrack(ctx, 0);
	}
	
	@SuppressLint("NewApi")
	public synchronized void startTrack(Context ctx, long duration) {
	}
	
	public boolean isTracking() {
		return this.isTracking;
	}
	
	@SuppressLint("NewApi")
	public synchronized void stopTrack() {
	}
	
	/**
	 * A non-static inner thread, so it can read the tracker's isTracking and mStartTime and call
	 * stopTrack on it. Its name includes the start time formatted as month-day and time.
	 */
	private class StopThread extends Thread {
		private long startTime;
		@SuppressWarnings("unused")
		private long duration;
		
		StopThread(long startTime, long duration) {
			this.startTime = startTime;
			this.duration = duration;
			setName(TAG + " stop thread->" + mDateFormat.format(new Date(startTime)));
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// An interrupt cuts the wait short; the stack trace is printed and the check below
				// still runs, so tracking can stop early.
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Stops only if tracking is still on and no newer session has begun since this thread
			// was created, meaning startTime must still equal mStartTime.
			if (isTracking && startTime == mStartTime) {
				stopTrack();
			}
		}
	}
	
}
