/*
 * Shows a list of strings in a dialog and reports the tapped row's position through ListPopIntf.
 * The dialog and adapter are built on the first showPop. Later calls toggle the dialog, and
 * setData refills the shared list in place.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaldedor.credit.R;

import java.util.ArrayList;

public class ListPopDialog {
	public interface ListPopIntf{
		public void listPopCallBack(int position);
	}
	private Context mContext;
	private ArrayList<String> mData;
	private Dialog mDialog;
	private ListView mListView;
	private ArrayAdapter mAdapter;
	private ListPopIntf mCb;

	public ListPopDialog(Context context, ListPopIntf cb) {
		mContext = context;
		mData = new ArrayList<String>();
		mCb = cb;
	}

	/**
	 * Refills the list the adapter already holds rather than swapping it, and tells the adapter
	 * once it is built. A null argument throws.
	 */
	public void setData(ArrayList<String> data) {
		mData.clear();
		mData.addAll(data);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first call builds and shows the dialog, and each later call toggles it between shown and
	 * dismissed.
	 */
	public void showPop() {
		if (mDialog == null) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.list_dialog, null);
			mListView = (ListView) v.findViewById(R.id.list_dialog_list);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The callback fires before dismissal. Closing by an outside tap reports
					// nothing.
					mCb.listPopCallBack(position);
					mDialog.dismiss();
				}
			});
			// The adapter wraps mData itself, which is why setData refills that list rather than
			// replacing it.
			mAdapter = new ArrayAdapter<String>(mContext, R.layout.list_dialog_item, mData);
			mListView.setAdapter(mAdapter);
			mDialog =  new Dialog(mContext, R.style.dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(v);
			mDialog.show();
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			} else {
				mDialog.show();
			}
		}

	}
}
