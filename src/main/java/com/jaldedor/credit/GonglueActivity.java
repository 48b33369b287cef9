/*
 * Hosts three pager tabs of guide lists. Each tab is a GonglueFragment that learns its index from
 * the "position" argument. A CaiyiSwitchTitle bound to the pager shows the three titles, and the
 * header's back button closes the screen. The MSG_ constants here are the message codes the
 * fragments' handlers switch on.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.Arrays;

public class GonglueActivity extends BaseActivity implements
		View.OnClickListener,
		CaiyiSwitchTitle.PageChangeListener {
	/**
	 * The length of this array sets the page count in getCount, so adding a title also adds a
	 * page.
	 */
	private static final String[] Titles = new String[] {"小白级", "学霸级", "大神级" };
	CaiyiSwitchTitle mSwitchTitle;
	ViewPager mViewPager;
	public static final int MSG_LOAD_SUCCESS = 1;
	public static final int MSG_LOAD_FAIL = 2;
	public static final int MSG_LOAD_MORE_SUCCESS = 3;
	public static final int MSG_LOAD_MORE_FAIL = 4;

	public static final int MSG_PAGE_INFO = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonglue);

		View back = findViewById(R.id.header_back);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("卡神攻略");

		mSwitchTitle = (CaiyiSwitchTitle) findViewById(R.id.switchtitle);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// With three pages, a limit of 2 keeps every fragment alive, so switching tabs does not
		// rebuild or reload their lists.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mSwitchTitle.setParams(mViewPager, Arrays.asList(Titles), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void pageChange(int pos) {

	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each call builds a new fragment. The index reaches it only through the arguments bundle,
		 * which the framework restores when it re-creates the fragment.
		 */
		public Fragment getItem(int i) {
			GonglueFragment fragment = new GonglueFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position",i);
			fragment.setArguments(bundle);
			return fragment;
		}

		public int getCount() {
			return Titles.length;
		}
	}
}
