/*
 * Stand-in for LeanCloud's feedback conversation screen (com.avos.avoscloud.feedback.ThreadActivity),
 * not the real library: the messages sent so far, an input and a send button, built in code. A sent
 * message joins the thread, which lives in memory (there is no LeanCloud feedback service).
 */
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ThreadActivity extends Activity {
	static final List<String> THREAD = new ArrayList<String>();

	TextView mThread;
	EditText mInput;
	Button mSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mThread = new TextView(this);
		mInput = new EditText(this);
		mSend = new Button(this);
		mSend.setText("发送");
		root.addView(mThread);
		root.addView(mInput);
		root.addView(mSend);
		setContentView(root);
		showThread();
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					THREAD.add(text);
					mInput.setText("");
					showThread();
				}
			}
		});
	}

	private void showThread() {
		mThread.setText(TextUtils.join("\n", THREAD));
	}
}
