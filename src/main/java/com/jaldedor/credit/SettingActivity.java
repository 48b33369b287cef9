/*
 * Shows the settings screen and sends every row's tap through one click handler. onCreate binds
 * the views and sets the image-loading switch from the value stored in Config. It also shows an
 * update badge when the upgrade version stored in the AppStartInfo preferences is newer than the
 * installed version code. Tapping check-update reads those same preferences again and shows either
 * a reused upgrade dialog or a toast. The other rows toggle and persist the image switch, clear
 * the image caches, open the about screen or feedback, share, or clear the token and close.
 */
package com.jaldedor.credit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.ralbemex.ui.UpgradeDialog;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    View mUpdateVersion;
    View mAboutUs;
    View mShareApp;
    View mFeedBackView;
    Button mLogoutBtn;
    TextView mVersionName;
    View mVersionTip;
    ImageView mNetSwitch;
    /**
     * Mirrors the stored image-loading preference: onCreate reads it, and switchImageLoader flips
     * it and writes it back.
     */
    boolean mImageLoaderSwitch;

    SharedPreferences mSp;
    /**
     * Created on the first upgrade prompt and reused afterwards, so its message and download URL
     * stay those of the first call.
     */
    UpgradeDialog mUpdateDialog;

    private FeedbackAgent mFBAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        View backButton = findViewById(R.id.header_back);
        backButton.setOnClickListener(this);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("设置");

        mUpdateVersion = this.findViewById(R.id.checkupdate);

        mAboutUs = this.findViewById(R.id.aboutus);

        mFeedBackView = this.findViewById(R.id.feebback);
        mShareApp = this.findViewById(R.id.shareapp);
        mVersionTip = this.findViewById(R.id.versiontip);
        mLogoutBtn = (Button) this.findViewById(R.id.logout);

        mVersionName = (TextView) this.findViewById(R.id.versionname);
        mVersionName.setText(Utility.getVersionName(this));
        mNetSwitch = (ImageView) this.findViewById(R.id.netswitch);

        mUpdateVersion.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mShareApp.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mNetSwitch.setOnClickListener(this);
        mFeedBackView.setOnClickListener(this);
        findViewById(R.id.clear_mem).setOnClickListener(this);

        // The switch icon is set from the stored value, so the screen shows the setting saved by
        // earlier toggles.
        mImageLoaderSwitch = Config.getInstance(this).getImageLoaderSwitch();
        if (mImageLoaderSwitch) {
            mNetSwitch.setImageResource(R.drawable.switch_on);
        } else {
            mNetSwitch.setImageResource(R.drawable.switch_off);
        }

        mSp = getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE);
        // 判断是否需要升级
        int newVersion = mSp.getInt("APP_UPGRADE_VERSION", -1);
        int currentVersion = Utility.getVersionCode(getApplicationContext());
        // The default of -1 stands for no recorded upgrade, and it fails this test for any real
        // version code. Example: a stored 12 against an installed 10 makes the badge visible.
        if (newVersion > currentVersion) {
            mVersionTip.setVisibility(View.VISIBLE);
        }

        // 启动意见反馈控件
        mFBAgent = new FeedbackAgent(this);

        // The feedback row is hidden on API level 11 and below and shown on later levels; the
        // agent above is created either way.
        if (Build.VERSION.SDK_INT <= 11) {
            mFeedBackView.setVisibility(View.GONE);
        } else {
            mFeedBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the stored upgrade info again at click time instead of reusing the values read in
     * onCreate. A newer version with an empty URL shows nothing at all, neither the dialog nor the
     * toast.
     */
    private void dealUpgrade(SharedPreferences sp) {
        int newVersion = sp.getInt("APP_UPGRADE_VERSION", -1);
        int currentVersion = Utility.getVersionCode(getApplicationContext());
        if (newVersion > currentVersion) {
            String url = sp.getString("APP_UPGRADE_URL", "");
            String content = sp.getString("APP_UPGRADE_CONTENT", "");
            if (!TextUtils.isEmpty(url)) {
                showUpdateDialog(content, url);
            }
        } else {
            showToast("当前版本已是最新版");
        }
    }

    /**
     * 显示更新版本提示，包含更新日志。
     */
    private void showUpdateDialog(String content, final String url) {
        // The builder runs only once per activity; later calls just show the existing dialog and
        // ignore the content and url passed in.
        if (mUpdateDialog == null) {
            UpgradeDialog.Builder builder = new UpgradeDialog.Builder(this);
            builder.setTitle("版本更新");
            // The notes are set only when there are some; the buttons get their actions either way.
            if (!TextUtils.isEmpty(content)) {
                // The notes are kept as one semicolon-separated string, and each piece goes on its
                // own line with no trailing newline. For example, "fix A;fix B" becomes "fix A"
                // and "fix B" on two lines.
                String[] notes = content.split(";");
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<notes.length; i++) {
                    sb.append(notes[i]);
                    if (i!=notes.length-1) {
                        sb.append("\n");
                    }
                }
                builder.setMessage(sb.toString());
            }
            builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                      // Starts the download with the url captured when the dialog was built.
                      Utility.doDownload(SettingActivity.this, url);
                }

            });
            builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }

                });
            mUpdateDialog = builder.create();
            // The content view is looked up only after create(), so the dialog's views exist; the
            // notes are left-aligned inside it.
            TextView contentView = (TextView)this.mUpdateDialog.findViewById(R.id.content);
            contentView.setGravity(Gravity.LEFT);
            mUpdateDialog.setCanceledOnTouchOutside(true);
        }
        mUpdateDialog.show();

    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click, but only the about-us case uses it.
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (v.getId()) {
        case R.id.netswitch:
            switchImageLoader();
            break;
        case R.id.clear_mem:
            // Clears both the in-memory and the on-disk caches of the shared ImageLoader instance.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            this.showToast("清除成功");
            break;
        case R.id.checkupdate:
            dealUpgrade(mSp);
            break;
        case R.id.aboutus:
            startActivity(intent);
            break;
        case R.id.feebback:
            mFBAgent.startDefaultThreadActivity();
            break;
        case R.id.shareapp:
            Utility.shareByUmeng(this, "惠刷卡、惠生活", "http://www.cardapp.example");
            break;
        case R.id.logout:
            // Logging out clears the stored token through Config and closes the settings screen.
            Config cfg = Config.getInstance(this);
            cfg.clearToken();
            finish();
            break;
        case R.id.header_back:
            finish();
            break;
        default:
            break;
        }
    }

    private void switchImageLoader() {
        // Toggles the flag, persists it through Config, then updates the icon, so the field, the
        // stored value and the image stay in step.
        mImageLoaderSwitch = !mImageLoaderSwitch;
        Config.getInstance(this).setImageLoaderSwitch(mImageLoaderSwitch);
        if (mImageLoaderSwitch) {
            mNetSwitch.setImageResource(R.drawable.switch_on);
        } else {
            mNetSwitch.setImageResource(R.drawable.switch_off);
        }
    }
}
