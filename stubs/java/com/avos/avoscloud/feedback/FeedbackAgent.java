/*
 * Stand-in for LeanCloud's FeedbackAgent (com.avos.avoscloud.feedback), not the real library. There
 * is no LeanCloud feedback service (and no feedback address to send to), so
 * startDefaultThreadActivity opens nothing: it does nothing.
 */
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startDefaultThreadActivity() {
	}
}
