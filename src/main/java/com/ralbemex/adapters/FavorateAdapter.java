/*
 * Shows a list of saved shops, and a horizontal swipe on a row reveals a delete button for it.
 * getView binds each shop's logo, name, formatted distance, banks and title, and attaches click,
 * touch and delete handlers to the row. The touch handler stores press and release x positions in
 * the shared fields downX and upX. The helpers compare the gap between them with 35 pixels before
 * showing or hiding a delete button. A row tap opens the shop's detail screen unless it closes an
 * open delete button. Deleting removes the shop from the list data at once, then slides the row
 * out; when the slide ends it removes the record through CollectControl, starts a delete request
 * thread and refreshes the list.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.net.PraiseCollectThread;
import com.ralbemex.ui.SaleTypeView;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.ShopDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FavorateAdapter extends BaseAdapter {

    /**
     * One decimal for kilometre distances: 1234 m becomes 1.2 after division by 1000.
     */
    DecimalFormat mDF = new DecimalFormat("#.0");
    /**
     * Corner radius in dp for the rounded logos, converted to pixels in the constructor.
     */
    private int RADIUS_DP = 10;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private FlingListener mlistener;
    private GestureDetector gestureDetector;
    /**
     * Created on the thread that builds the adapter, so it binds to that thread's Looper. It is
     * handed to each delete request thread and does nothing beyond the base handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //动画
    private Animation animation;
    /**
     * Holds only the latest request thread, since each delCollect call starts a new one.
     */
    private PraiseCollectThread mDelCollectThread;
    private ArrayList<POIResultData> mData;
    /**
     * downX and upX are shared by every row: the touch handler writes them and the helpers read
     * their gap, so they describe the most recent gesture on any row.
     */
    private float downX;
    private float beginX;
    private float upX;
    /**
     * Set when a release has just opened a delete button, so the click that follows the same
     * release is swallowed and neither closes the button again nor opens the shop.
     */
    private boolean isTouchShow = false;
    /**
     * Points to this adapter; the inner listeners use it to reach the shared animation and to
     * refresh the list.
     */
    private FavorateAdapter favorateAdapter;

    public FavorateAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<POIResultData>();
        mlistener = new FlingListener();
        gestureDetector = new GestureDetector(mlistener);
        // Slides a view right by its own width with y held fixed. The delete handler replaces it
        // with a fresh copy for each delete.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.poi_default_logo)
                .showImageOnFail(R.drawable.poi_default_logo)
                .showImageForEmptyUri(R.drawable.poi_default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dip2px(context, RADIUS_DP)))
                .build();
        favorateAdapter = this;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.favorate_item, parent, false);
            viewHolder = new VHolder();
            viewHolder.mLogoView = (ImageView) convertView.findViewById(R.id.poilist_item_img);
            viewHolder.mTitleView = (TextView) convertView.findViewById(R.id.poilist_name);
            viewHolder.mDistanceView = (TextView) convertView.findViewById(R.id.poilist_distance);
            viewHolder.mBankView = (TextView) convertView.findViewById(R.id.poilist_banklist);
            viewHolder.mContentView = (TextView) convertView.findViewById(R.id.poilist_content);
            viewHolder.mGoodView = (TextView) convertView.findViewById(R.id.poilist_good);
            viewHolder.mSaleView = (SaleTypeView) convertView.findViewById(R.id.poilist_saletype);
            viewHolder.deleteView = convertView.findViewById(R.id.favorate_delete);
            viewHolder.rowView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VHolder) convertView.getTag();
        }
        // A recycled row may still show the open delete button of the shop it showed before.
        viewHolder.deleteView.setVisibility(View.GONE);
        viewHolder.isDeleteShow = false;

        final View rowView = convertView;

        final int index = position;
        final POIResultData item = mData.get(position);
        // The listener holds only the shop and holder of the last bound row, because each bind
        // overwrites them.
        mlistener.setItem(item);
        mlistener.setHolder(viewHolder);
        viewHolder.mSaleView.setTypeData(item.getSaleType());
        Utility.loadImagePerSwitch(mContext, viewHolder.mLogoView, item.getLogo(), R.drawable.poi_default_logo, mOptions);
        viewHolder.mTitleView.setText(item.getName());
        String distance = item.getDistance();
        // Distance arrives as text in metres: a negative or unparsable value shows nothing, 50
        // shows <100m, 250.7 shows 250m, and 1234 shows 1.2km.
        try {
            float disvalue = Float.valueOf(distance);
            if (disvalue < 0) {
                distance = "";
            } else if (disvalue < 100) {
                distance = "<100m";
            } else if (disvalue < 1000) {
                distance = (int) disvalue + "m";
            } else {
                distance = mDF.format(disvalue / 1000.0f) + "km";
            }
        } catch (Exception e) {
            distance = "";
        }
        viewHolder.mDistanceView.setText(distance);
        viewHolder.mBankView.setText(item.getBankList());
        viewHolder.mContentView.setText(item.getTitle());
        viewHolder.mGoodView.setText("");

        convertView.setBackgroundResource(R.drawable.list_selector);
        //listview 点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("onTouch", "onClick__before");
                // Any open delete button in the visible list, not only this row's, turns the tap
                // into a close action.
                if (FavorateAdapter.this.isDeleteShow(v, false)) {
                    if (isTouchShow) {
                        /**
                         * deleteView 刚由本次触摸展开，忽略这次点击
                         */
                        isTouchShow = false;
                        return;
                    } else {
                        /**
                         * 如果deleteView 存在且是展开的，则执行隐藏事件，且不执行item点击事件
                         */
                        if (FavorateAdapter.this.hideDeleteView(v, false)) {
                            return;
                        }
                    }
                }

                Log.v("onTouch", "onClick__after");
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an
                // Activity. The shop id, name and a "latitude,longitude" string go along as
                // extras.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mContext, ShopDetailActivity.class);
                intent.putExtra("SHOP_ID", item.getStoreId());
                intent.putExtra("SHOP_NAME", item.getName());
                intent.putExtra("GPS_VALUE", item.getLatitude() + "," + item.getLongitude());
                mContext.startActivity(intent);
            }
        });

        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        //保存按下位置
                        downX = event.getX();
                        // Resetting upX to the press point makes the gap zero until a release or
                        // cancel records a new x.
                        beginX = downX;
                        upX = beginX;
                        Log.v("onTouch", "MotionEvent.ACTION_DOWN");

                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        Log.v("onTouch", "MotionEvent.ACTION_UP");
                        /**
                         * 首先判断列表中是否有展开的deleteView，如果有则不做处理
                         */

                        if (FavorateAdapter.this.isDeleteShow(v, false)) {

                        }

                        /**
                         * 如果列表中没有展开的deleteView
                         */
                        else {
                            /**
                             * 执行显示deleteView
                             */

                            if (FavorateAdapter.this.showDeleteView(rowView, false)) {
                                // Reached only when showDeleteView opened this row's button, which
                                // needs the release more than 35 px from the press: down at 300
                                // and up at 250 gives 50 and opens it.
                                isTouchShow = true;
                                // Casts the row's parent to XListView, so rows must sit directly
                                // inside one.
                                XListView listView = (XListView) v.getParent();
                                listView.setScrollbarFadingEnabled(false);
                            }
                        }
                        break;
                    // A cancel passes the decision to changeDeleteVisiable, using the last x
                    // recorded here as the release point.
                    case MotionEvent.ACTION_CANCEL:
                        upX = event.getX();
                        Log.v("onTouch", "MotionEvent.ACTION_CANCEL");
                        if (changeDeleteVisiable(rowView)) {
                        }
                        break;
                }
                // Returning false lets the row's own touch handling run afterwards, and that
                // handling delivers the click handled above.
                return false;
            }
        });
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each delete gets its own animation, so the listener of a delete still sliding out
                // is not replaced by the next one.
                favorateAdapter.animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                favorateAdapter.animation.setDuration(200);
                // The shop bound to this row leaves mData at once. The local record, the server
                // request and the list refresh run only when the slide-out ends.
                mData.remove(item);
                favorateAdapter.animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        viewHolder.isDeleteShow = false;
                        viewHolder.deleteView.setVisibility(View.GONE);
                        // item is the shop captured when this row was bound, so the store id here
                        // matches the tapped row even though mData has already changed.
                        CollectControl.getInstance(mContext).deleteData(item.getStoreId());
                        delCollect(item.getStoreId());
                        favorateAdapter.notifyDataSetChanged();
                    }
                });

                // The list is refreshed only in onAnimationEnd, 200 ms after this start.
                viewHolder.rowView.startAnimation(favorateAdapter.animation);

            }
        });
        return convertView;
    }

    /**
     * Each deleted shop gets its own request, also while an earlier one is still running.
     */
    private void delCollect(String shopId) {
        // The URL comes from Config. The thread gets the shop id and mHandler and starts at once,
        // and nothing here waits for its result.
        String url = Config.getInstance(mContext).getDelCollectUrl();
        mDelCollectThread = new PraiseCollectThread(mContext, mHandler, url, shopId);
        mDelCollectThread.start();
    }

    /**
     * Replaces the contents with the entries of the given list and redraws. data must not be null,
     * since addAll reads it.
     */
    public void resetData(ArrayList<POIResultData> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Toggles the given holder's button when the stored gap exceeds 35 px. It returns true after
     * either toggle and false when the gap is 35 or less.
     */
    public boolean changeDeleteVisiable(VHolder viewHolder) {
        // 滑动距离超过阈值时切换删除按钮的显示
        if (viewHolder.deleteView != null && (Math.abs(downX - upX) > 35)) {
            // 如果是删除按钮不可见
            if (!viewHolder.isDeleteShow) {
                Log.i("voucher", "holder.isDeleteShow=" + viewHolder.isDeleteShow);
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.isDeleteShow = true;
            } else {
                Log.i("voucher", "holder.isDeleteShow=" + viewHolder.isDeleteShow);
                viewHolder.deleteView.setVisibility(View.GONE);
                viewHolder.isDeleteShow = false;
            }
            return true;

        } else {
            return false;
        }
    }

    /**
     * 更改deletView的可见性与否，返回操作成功与否
     */
    public boolean changeDeleteVisiable(View convertView) {
        // With a gap over 35 px an open button anywhere is closed first, and this row's opens only
        // if none was open; with a smaller gap it can only close. For example, a gap of 10 with no
        // open button returns false.
        boolean flag = false;
        if (Math.abs(downX - upX) > 35) {

            /**
             * 如果存在展开的deleteView则执行隐藏事件，并返回true
             */
            if (hideDeleteView(convertView, flag)) {
                flag = true;
            } else {
                /**
                 * 如果不存在展开的deletView，则显示当前item的deleteView
                 */
                VHolder viewHolder = (VHolder) convertView.getTag();
                // Reads the holder from the row's tag, so convertView must be a row built by
                // getView.
                if (viewHolder.deleteView != null && !viewHolder.isDeleteShow) {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                    viewHolder.isDeleteShow = true;
                    flag = true;
                }
            }
        } else {
            if (hideDeleteView(convertView, flag)) {
                flag = true;

            }
        }
        return flag;
    }

    public boolean hideDeleteView(View convertView, boolean flag) {
        // Assumes the row's parent is an XListView. The flag argument only seeds a local and does
        // not change the result.
        XListView listView = (XListView) convertView.getParent();
        if (favorateAdapter != null && !favorateAdapter.isEmpty()) {
            // This scans child indexes 0 through getCount(): the header, when shown, and the rows.
            // getChildAt returns null past the visible children, and those entries are skipped.
            for (int i = 0; i < favorateAdapter.getCount() + 1; i++) {
                View itemView = listView.getChildAt(i);
                // Skips children whose tag is anything other than a VHolder.
                if (itemView != null && itemView.getTag() != null && itemView.getTag().getClass().getName().equals(FavorateAdapter.VHolder.class.getName())) {
                    VHolder viewHolder = (VHolder) itemView.getTag();
                    if (viewHolder != null && viewHolder.deleteView != null && viewHolder.deleteView.getVisibility() == View.VISIBLE) {
                        // Only the first open button found is closed, and the method returns at
                        // once.
                        viewHolder.deleteView.setVisibility(View.GONE);
                        viewHolder.isDeleteShow = false;
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断列表中是否有展开的deleteView
     */
    public boolean isDeleteShow(View convertView, boolean flag) {
        // Same scan as hideDeleteView, but it only reports whether an open button is visible and
        // changes nothing.
        XListView listView = (XListView) convertView.getParent();
        // An empty adapter yields false without touching the list.
        if (favorateAdapter != null && !favorateAdapter.isEmpty()) {
            for (int i = 0; i < favorateAdapter.getCount() + 1; i++) {
                View itemView = listView.getChildAt(i);
                if (itemView != null && itemView.getTag() != null && itemView.getTag().getClass().getName().equals(FavorateAdapter.VHolder.class.getName())) {
                    VHolder viewHolder = (VHolder) itemView.getTag();
                    if (viewHolder != null && viewHolder.deleteView != null && viewHolder.deleteView.getVisibility() == View.VISIBLE) {
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示deleteView
     */
    public boolean showDeleteView(View convertView, boolean flag) {
        // Opens this row's button only when the gap exceeds 35 px and the button is closed.
        // Otherwise the passed flag comes back unchanged, so callers passing false get false.
        if (Math.abs(downX - upX) > 35) {
            VHolder viewHolder = (VHolder) convertView.getTag();
            if (viewHolder.deleteView != null && !viewHolder.isDeleteShow) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.isDeleteShow = true;
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Appends without notifyDataSetChanged, so the new shops appear when the list next refreshes.
     */
    public void addMore(ArrayList<POIResultData> data) {
        mData.addAll(data);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the adapter
     * directly.
     */
    public ArrayList<POIResultData> getAllData() {
        return mData;
    }

    /**
     * isDeleteShow mirrors deleteView's visibility only where the helpers update it. rowView is
     * the row root, which the delete animation slides.
     */
    public class VHolder {
        private ImageView mLogoView;
        private TextView mTitleView;
        private SaleTypeView mSaleView;
        private TextView mDistanceView;
        private TextView mBankView;
        private TextView mContentView;
        private TextView mGoodView;
        public View deleteView;
        public View rowView;
        public boolean isDeleteShow = false;
    }

    /**
     * Gesture callbacks that act on the single item and holder last set from getView. They react
     * to flings longer than 20 px and to a single tap.
     */
    class FlingListener implements GestureDetector.OnGestureListener {
        POIResultData item;
        VHolder holder;

        public POIResultData getItem() {
            return item;
        }

        public void setItem(POIResultData item) {
            this.item = item;
        }

        public VHolder getHolder() {
            return holder;
        }

        public void setHolder(VHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.v("setOnTouchListener", "e1.getX()=" + e1.getX());
            Log.v("setOnTouchListener", "e2.getX()=" + e2.getX());
            // e2 is the later event, so a positive difference means the finger moved right.
            if (e2.getX() - e1.getX() > 20) {
                Toast.makeText(mContext, "左滑", Toast.LENGTH_LONG).show();
            }
            if (e1.getX() - e2.getX() > 20) {
                Toast.makeText(mContext, "右滑", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Opens the detail screen for the stored item, the shop of the last bound row, with
            // the same extras as a row click.
            Toast.makeText(mContext, "点击item", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(mContext, ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", item.getStoreId());
            intent.putExtra("SHOP_NAME", item.getName());
            intent.putExtra("GPS_VALUE", item.getLatitude() + "," + item.getLongitude());
            mContext.startActivity(intent);
            return false;
        }

    }
}
