/*
 * Hosts a three-tab bottom-bar home screen and drives the app-upgrade prompt. On create it builds
 * the tabs from parallel tag, name and content arrays, then starts a background version check
 * whose reply reaches mHandler. The handler stores the reply in the "AppStartInfo" preferences,
 * and checkUpdate compares that record with the installed version code to show a forced or an
 * optional dialog. Switching tabs recolours the indicators, clears per-tab new-message flags kept
 * in the activity's own preferences, and tells the tab fragments through ITabFocusChange. A
 * broadcast receiver and the back key both return to the first tab, and a second back press within
 * two seconds on that tab exits.
 */
package com.jaldedor.credit;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.ralbemex.adapters.ViewHolder;
import com.ralbemex.data.AppVersion;
import com.ralbemex.net.DoAppUpgradeThread;
import com.ralbemex.ui.UpgradeDialog;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Keys in the PREFS_NAME preferences: saveUpgradeInfo writes this group and checkUpdate reads
     * it back.
     */
    static final String APP_UPGRADE_CONTENT = "APP_UPGRADE_CONTENT";
    /**
     * Key for the formatted date of the last shown prompt. It is compared as a plain string with
     * today's date in the same format.
     */
    public static final String CHECK_UPDATE_TIME = "CHECK_UPDATE_TIME";
    static final String APP_UPGRADE_URL = "APP_UPGRADE_URL";
    static final String APP_UPGRADE_TYPE = "APP_UPGRADE_TYPE";
    static final String APP_UPGRADE_VERSION = "APP_UPGRADE_VERSION";
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;
    static final String PREFS_NAME = "AppStartInfo";
    /**
     * Milliseconds within which a second back press on the first tab exits the app; see onKeyUp.
     */
    private static final int EXIT_WAIT_TIME = 2000;
    /**
     * The tab index is appended, so the third tab's flag is "TAB_HASMSG_2". These flags live in
     * getPreferences, the activity's own file, not in PREFS_NAME.
     */
    private static final String SP_TAB_NEW_MSG_PREFIX = "TAB_HASMSG_";
    /**
     * Extra read by onNewIntent to pick the tab. Without it the current tab is kept.
     */
    public static final String FLAG_FRAGMENT_ID = "FLAG_FRAGMENT_ID";

    /**
     * Must equal the length of mTabViews, imgRes and the three arrays in initViews, since all are
     * indexed by tab position.
     */
    private static final int TAB_COUNTS = 3;
    private View[] mTabViews = new View[TAB_COUNTS];
    /**
     * changeBottomTab casts the fragment manager's entries to this type by tab index, so each of
     * those fragments must implement it.
     */
    public interface ITabFocusChange {
        void onTabFocusChanged(boolean hasFocus);
    }

    /**
     * One row per tab in tab order: index 0 is the selected icon, index 1 the normal icon.
     */
    final int[][] imgRes = {{R.drawable.tab_home_sel, R.drawable.tab_home_nor},
            {R.drawable.tab_products_sel, R.drawable.tab_products_nor},
            {R.drawable.tab_usercenter_sel, R.drawable.tab_usercenter_nor}};

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private int mAppVersion;
    private TabHost mTabHost;

    /**
     * Index of the tab whose fragment last got focus true. It starts at 0 to match the starting
     * tab, so the first changeBottomTab call sends no focus change.
     */
    private int mLastTabFocus = 0;

    private UpgradeDialog mDialog;
    private UpgradeDialog mForceDialog;

    /**
     * Time of the last counted back press on tab 0. Starting at 0 makes the first press always
     * exceed EXIT_WAIT_TIME.
     */
    private long mExitStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAppVersion = Utility.getVersionCode(this);
        // Must run before getVersionInfo, because the handler reply reaches checkUpdate, which
        // reads mSharedPreferences set up here.
        initViews();
        registerListener();

        AVAnalytics.trackAppOpened(getIntent());
        AVObject testObject = new AVObject("TestObject");
        testObject.put("foo", "bar");
        testObject.saveInBackground();
        if(TextUtils.isEmpty(Config.getInstance(this).getCityName())){

        }
        // 只在首次创建（而非被系统回收后恢复）时与云端同步
        if(savedInstanceState == null && Utility.isNetworkConnected(this)){
            syncWithLeanCloud(this);
        }
        // Only starts the request. The result arrives later on mHandler, which saves it and then
        // calls checkUpdate.
        getVersionInfo();
        if(!Utility.isNetworkConnected(this)){
            showToast("您的网络没有连接!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Using the current tab as the default leaves the tab unchanged when the extra is absent.
        int id = intent.getIntExtra(FLAG_FRAGMENT_ID,mTabHost.getCurrentTab());
        mTabHost.setCurrentTab(id);
    }

    private void registerListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("Constants.MSG_EXIT");
        iFilter.addAction("Constants.MSG_TYPE_PWD_MODIFY_SUCS");
        // This receiver is unregistered in onDestroy.
        registerReceiver(mExitReceiver, iFilter);
    }

    private void initViews() {
        mSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // One editor is shared by checkUpdate and saveUpgradeInfo, and each of them commits its
        // own writes.
        mEditor = mSharedPreferences.edit();

        String[] TAB_TAGS = {"tagMain", "tagProducts", "tagUserCenter"};
        String[] TAB_NAMES = {"逛逛", "橱窗", "我的"};
        int[] TAB_CONTENTS = {
                R.id.fragment_main, R.id.fragment_voucher, R.id.fragment_usercenter};

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        for (int i = 0; i < TAB_COUNTS; i++) {
            // Each tab gets its own inflated view, so changeBottomTab can restyle the label, icon
            // and dot of each index separately.
            mTabViews[i] = getLayoutInflater().inflate(R.layout.tab_menu, null);
            TextView label = (TextView) ViewHolder.get(mTabViews[i], R.id.tab_label);
            label.setText(TAB_NAMES[i]);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i])
                    .setIndicator(mTabViews[i])
                    .setContent(TAB_CONTENTS[i]));
        }

        // The listener ignores the tag and uses the current index, because every styling array is
        // indexed by position.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                changeBottomTab(mTabHost.getCurrentTab());
            }
        });

        mTabHost.setCurrentTab(0);
        // The explicit call styles the bar for the starting tab without relying on the listener
        // firing.
        changeBottomTab(mTabHost.getCurrentTab());
    }


    private void setHasNewMsg(int pos, boolean hasNewMsg) {
        // commit writes synchronously before returning.
        getPreferences(MODE_PRIVATE).edit().putBoolean(SP_TAB_NEW_MSG_PREFIX + pos, hasNewMsg).commit();
    }

    /**
     * Missing keys read as false, so a tab that was never flagged shows no dot.
     */
    private boolean[] getHasNewMsg() {
        boolean[] newMsgs = new boolean[TAB_COUNTS];
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        for (int i = 0; i < TAB_COUNTS; i++) {
            newMsgs[i] = sp.getBoolean(SP_TAB_NEW_MSG_PREFIX + i, false);
        }
        return newMsgs;
    }

    /**
     * Example: pos = 1 with tab 2's flag set gives tab 1 the selected colour and icon, a dot on
     * tab 2, and nothing on tab 0.
     */
    private void changeBottomTab(int pos) {
        int txtSelColor = getResources().getColor(R.color.home_tab_txt_selected);
        int txtNorColor = getResources().getColor(R.color.home_tab_txt_normal);

        boolean[] hasNewMsgs = getHasNewMsg();


        for (int i = 0; i < TAB_COUNTS; i++) {
            TextView tbTxt = (TextView) ViewHolder.get(mTabViews[i], R.id.tab_label);
            ImageView tbImg = (ImageView) ViewHolder.get(mTabViews[i], R.id.tab_img);

            tbTxt.setTextColor((pos == i) ? txtSelColor : txtNorColor);
            tbImg.setImageResource((pos == i) ? imgRes[i][0] : imgRes[i][1]);

            // 清除new message的标志
            if (pos == i && hasNewMsgs[i]) {
                // hasNewMsgs was read before this clear, so the dot line below still sees the old
                // value. It hides the dot on the selected tab anyway.
                setHasNewMsg(i, false);
            }

            ViewHolder.get(mTabViews[i], R.id.tab_dot).setVisibility((pos != i && hasNewMsgs[i]) ? View.VISIBLE : View.GONE);
        }

        // Relies on getFragments() listing the tab fragments in tab order, because both indexes
        // come straight from tab positions.
        if (mLastTabFocus != pos) {
            List<Fragment> frgs = getSupportFragmentManager().getFragments();
            ((ITabFocusChange) frgs.get(mLastTabFocus)).onTabFocusChanged(false);
            ((ITabFocusChange) frgs.get(pos)).onTabFocusChanged(true);
            mLastTabFocus = pos;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Created with no looper argument while the activity is being constructed, so messages run on
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_VERSION_UPDATE:
                    AppVersion versionInfo = (AppVersion) msg.obj;
                    saveUpgradeInfo(versionInfo);
                    // A reply that comes after this screen has closed or been recreated shows nothing.
                    if (!isFinishing() && !isDestroyed()) {
                        checkUpdate();
                    }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Example: stored type "0" and a stored date equal to today do nothing. For a stored version
     * of 12 against an installed 11, with url and content set, the dialog is shown and today's
     * date is stored. With no stored version the default is mAppVersion, which equals the
     * installed code, so no prompt is shown.
     */
    private void checkUpdate(){
    /* 检查更新 */
        String time = mSharedPreferences.getString(CHECK_UPDATE_TIME, "");
        String currentTime = Utility.getCurrentTime(this, getString(R.string.time_fortmat_nyr));
        // A forced upgrade asks on every start; an optional one at most once a day.
        if (!currentTime.equals(time) || "1".equals(mSharedPreferences.getString(APP_UPGRADE_TYPE, "0"))) {
            int newVersion = mSharedPreferences.getInt(APP_UPGRADE_VERSION, mAppVersion);
            int currentVersion = Utility.getVersionCode(getApplicationContext());
            String url = mSharedPreferences.getString(APP_UPGRADE_URL, "");
            String content = mSharedPreferences.getString(APP_UPGRADE_CONTENT, "");
            String type = mSharedPreferences.getString(APP_UPGRADE_TYPE, "0");

            // The date is recorded only when a dialog is actually shown, so a day with no newer
            // version does not use up that day's check.
            if (newVersion > currentVersion && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(type)) {
                AppVersion version = new AppVersion();
                version.setVersionCode(newVersion);
                version.setContent(content);
                version.setType(type);
                version.setUrl(url);
                dealUpgrade(version);
                mEditor.putString(CHECK_UPDATE_TIME, currentTime);
                mEditor.commit();
            }
        }
    }
    /**
     * Each dialog is built once and reused. Later calls only show it again if it is hidden, so its
     * text stays as it was first built.
     */
    private void dealUpgrade(final AppVersion version){
        if(version != null){
            // 需要强制更新
            if(!TextUtils.isEmpty(version.getType())
                    && version.getType().equals("1")){
                if(mForceDialog == null){
                    UpgradeDialog.Builder builder = new UpgradeDialog.Builder(MainActivity.this);
                    builder.setTitle("版本更新");
                    // Parts separated by ";" become separate lines, so "a;b" becomes "a\nb".
                    // String.split drops trailing empty parts.
                    String[] contents = version.getContent().split(";");
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < contents.length; i++){
                        sb.append(contents[i]);
                        if(i != contents.length - 1){
                            sb.append("\n");
                        }

                    }
                    builder.setMessage(sb.toString());
                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button does not dismiss the dialog here. forceUpdate
                            // exits the app once the download page has opened.
                            forceUpdate(version.getUrl(),true);
                        }
                    });
                    builder.setForceUpdate(true);
                    mForceDialog = builder.create();
                    TextView textView = (TextView)mForceDialog.findViewById(R.id.content);
                    // 左对齐
                    textView.setGravity(Gravity.LEFT);
                    // With this setting the forced dialog cannot be closed by touching outside it.
                    mForceDialog.setCanceledOnTouchOutside(false);
                    mForceDialog.show();
                }
                else if(!mForceDialog.isShowing()){
                    mForceDialog.show();
                }

            }
            else{
                if(mDialog == null){
                    UpgradeDialog.Builder builder = new UpgradeDialog.Builder(MainActivity.this);
                    builder.setTitle("版本更新");
                    String[] contents = version.getContent().split(";");
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < contents.length; i++){
                        sb.append(contents[i]);
                        if(i != contents.length - 1){
                            sb.append("\n");
                        }

                    }
                    builder.setMessage(sb.toString());
                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            forceUpdate(version.getUrl(),false);
                        }
                    });
                    builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mDialog = builder.create();
                    TextView textView = (TextView) mDialog.findViewById(R.id.content);
                    textView.setGravity(Gravity.LEFT);
                    // The optional dialog can also be closed by touching outside it, besides its
                    // negative button.
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.show();
                }
                else if(!mDialog.isShowing()){
                    mDialog.show();
                }
            }
        }

    }

    /**
     * Opens the url with ACTION_VIEW in a new task. It exits only when isForce is true and the
     * launch succeeded. If no app can handle the url, a toast is shown and the app keeps running.
     */
    private void forceUpdate(String url,boolean isForce){
        try{
            Uri uri = Uri.parse(url);
            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
            if(isForce){
                exit();
            }
        }catch (ActivityNotFoundException e){
            showToast(getString(R.string.no_activity_found_download));
        }

    }
    /**
     * A null reply leaves the earlier record in place, and the handler still calls checkUpdate on
     * it.
     */
    private void saveUpgradeInfo(AppVersion versionInfo) {
        if (versionInfo != null) {
            mEditor.putString(MainActivity.APP_UPGRADE_TYPE, versionInfo.getType());
            mEditor.putString(MainActivity.APP_UPGRADE_URL, versionInfo.getUrl());
            mEditor.putString(MainActivity.APP_UPGRADE_CONTENT, versionInfo.getContent());
            mEditor.putInt(MainActivity.APP_UPGRADE_VERSION, versionInfo.getVersionCode());
            mEditor.commit();
        }
    }
    private void getVersionInfo() {
        if (Utility.isNetworkConnected(this)) {
            String url = Config.getInstance(this).getVersionCheckUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("source", Config.getInstance(this).getSource());
            // The installed version code is sent as a decimal string.
            params.put("appversion", "" + Utility.getVersionCode(this));
            DoAppUpgradeThread versionUpdateThread = new DoAppUpgradeThread(this, mHandler, url, params);
            versionUpdateThread.start();
        }

    }

    /**
     * Copies the local city code and followed banks into the LeanCloud-side settings only where
     * those are empty, so existing values there are never overwritten.
     */
    private void syncWithLeanCloud(Context context){
        Config config = Config.getInstance(context);
        String city = config.getCityCode();
        if(!TextUtils.isEmpty(city) && config.isLeanCloudCityEmpty()){
            config.setLeanCloudCity(city);
        }
        String bank = config.getUserFocusBank();
        if(!TextUtils.isEmpty(bank) && config.isLeanCloudBankEmpty()){
            config.setLeanCloudBank(bank);
        }
    }


    /**
     * 监听退出及密码修改成功的广播，切回首页
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both actions lead to the same result: the first tab.
                if (intent.getAction().equals("Constants.MSG_EXIT")) {
                    mTabHost.setCurrentTab(0);
                } else if (intent.getAction().equals("Constants.MSG_TYPE_PWD_MODIFY_SUCS")) {
                    mTabHost.setCurrentTab(0);
                }
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled ;
        // Back on any other tab jumps to tab 0. On tab 0, example: a press at 10000 ms is more
        // than 2000 ms after 0, so it shows the toast and stores 10000; a press at 11500 ms is
        // 1500 ms later, so the app exits.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (mTabHost.getCurrentTab() != 0) {
                mTabHost.setCurrentTab(0);
            }else{
                if( System.currentTimeMillis() -  mExitStartTime > EXIT_WAIT_TIME) {
                    mExitStartTime = System.currentTimeMillis();
                    showToast(getString(R.string.double_back_exit_toast));
                }else{
                    exit();
                }
            }
            handled = true;
        }else{
            // Any other key gets the default handling.
            handled = super.onKeyUp(keyCode,event);
        }

        return  handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The exception is only
        // logged, so destruction continues.
        try{
            if(mExitReceiver!=null){
                unregisterReceiver(mExitReceiver);
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

}
