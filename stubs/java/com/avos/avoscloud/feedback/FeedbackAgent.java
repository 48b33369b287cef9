/*
 * Stand-in for LeanCloud's FeedbackAgent (com.avos.avoscloud.feedback), not the real library.
 * startDefaultThreadActivity opens the feedback conversation screen (ThreadActivity, the stand-in of
 * the SDK's own screen). There is no LeanCloud feedback service, so the messages the user sends are
 * kept in memory, as this device's feedback thread.
 */
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startDefaultThreadActivity() {
		Intent intent = new Intent(mContext, ThreadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
