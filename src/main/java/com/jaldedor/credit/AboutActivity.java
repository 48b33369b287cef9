/*
 * Shows the about screen: the shared header gets a fixed title and a back button that closes the
 * screen, and the body shows the app's version name as Utility reports it.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.utils.Utility;

/**
 * 关于我们: shows the app's version name under the common header.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("关于我们");
		TextView version = (TextView) findViewById(R.id.about_versioname);
		version.setText(Utility.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button in the header is the only view wired to this listener.
		case R.id.header_back:
			finish();
			break;
		}
	}
}
