/*
 * Keeps a list of POIResultData, shows it through a POIAdapter in a bottom dialog, and sets the
 * title icon from the list's size. setData may come before or after the first showPop: the list is
 * held here and handed to the adapter each time, while the dialog and its views exist only after
 * the first showPop builds them. Later showPop calls toggle that same dialog.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapters.POIAdapter;
import com.ralbemex.data.POIResultData;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

import java.util.ArrayList;

/**
 * Bottom dialog listing places. It broadcasts com.ralbemex.START_REDUCE each time it is shown. It
 * broadcasts START_RECOVER on every dismiss, whether from the close button, an outside touch or
 * showPop.
 */
public class POIListPopdialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Context mContext;
    private ListView mListView;
    private View mCloseView;
    private TextView mTitleView;
    private POIAdapter mPOIAdapter;
    private ArrayList<POIResultData> mPOIResultData;
    private Dialog mDialog;

    public POIListPopdialog(Context context) {
        mContext = context;
        // Owned here; setData copies entries into it rather than keeping the caller's list.
        mPOIResultData = new ArrayList<POIResultData>();
        mPOIAdapter = new POIAdapter(context);
    }

    public void showPop() {
        // The first call inflates, wires and shows the dialog; its views then live as long as this
        // object.
        if (mDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.poilist_pop, null);
            mTitleView = (TextView) view.findViewById(R.id.poilist_title);
            mListView = (ListView) view.findViewById(R.id.poilist_list);
            mCloseView = view.findViewById(R.id.poilist_close);
            mCloseView.setOnClickListener(this);
            // mTitleView has only just been assigned, so this is the first call that can set the
            // icon.
            setTitleImag();
            mListView.setAdapter(mPOIAdapter);
            mPOIAdapter.resetData(mPOIResultData);
            mPOIAdapter.notifyDataSetChanged();

            mDialog = new Dialog(mContext, R.style.bottomdialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(view);
            Window window = mDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.umeng_socialize_shareboard_animation);
            // 宽度持平 //
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            
            // Replaces the window animation set a few lines above; this later call is the one in
            // effect.
            mDialog.getWindow().setWindowAnimations(R.style.bottomanistyle); // 添加动画
            mDialog.setOnDismissListener(this);
            mDialog.show();
            mContext.sendBroadcast(new Intent("com.ralbemex.START_REDUCE"));

        } else {
            // A second showPop while the dialog is showing closes it, which fires onDismiss and
            // its broadcast.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            } else {
                mDialog.show();
                mContext.sendBroadcast(new Intent("com.ralbemex.START_REDUCE"));
                // Feeds the list to the adapter again in case it changed while the dialog was
                // hidden.
                mPOIAdapter.resetData(mPOIResultData);
                mPOIAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mContext.sendBroadcast(new Intent("com.ralbemex.START_RECOVER"));
    }

    public void setData(ArrayList<POIResultData> result) {
        // result must not be null, since addAll throws NullPointerException on it; an empty list
        // empties the dialog.
        mPOIResultData.clear();
        mPOIResultData.addAll(result);
        mPOIAdapter.resetData(mPOIResultData);
        mPOIAdapter.notifyDataSetChanged();
        setTitleImag();
    }

    /**
     * Does nothing before the first showPop. A single entry shows the icon for that entry's class;
     * any other count, none included, shows the cluster icon.
     */
    public void setTitleImag() {
        if (mTitleView != null) {
            int icornId;
            if (mPOIResultData.size() != 1) {
                icornId = R.drawable.defaultcluster;
            } else {
                icornId = Utility.getMarkerIcornByClass(mPOIResultData.get(0));
            }
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                    .getDrawable(icornId), null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poilist_close:
                // The close view exists only after showPop has built the dialog.
                if (mDialog != null)
                    mDialog.dismiss();
                break;
            default:
                break;
        }
    }

}
