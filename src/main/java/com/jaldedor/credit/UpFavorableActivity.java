/*
 * Collects a shop offer (shop name, address, offer text, a bank choice and an optional photo) and
 * uploads it. The photo comes from the camera, which writes to a file under getCacheDirectory, or
 * from the gallery, whose path is looked up through MediaStore. Either way it is scaled, saved to
 * targetPath and recorded in picturePath. The bank choice comes back from MyCreditActivity through
 * onActivityResult, and its id is kept in the hidden hint view. Submitting needs a name or a
 * photo; it gathers the fields into a map, starts UploadFavorableThread and closes the screen at
 * once.
 */
package com.jaldedor.credit;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.net.UploadFavorableThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传商圈优惠
 */
public class UpFavorableActivity extends BaseActivity implements
        View.OnClickListener {
    private final static boolean DEBUG = false;
    private final static String TAG = "UpFavorableActivity";

    private TextView mHeaderTitle;
    private LinearLayout mAddPhoto;
    private ImageView uploadPhoto1;

    private Button mBtnSubmit;

    /**
     * Filled from the form only inside saveShopInfo, right before the upload map is built.
     */
    private String mShopName;
    private String mShopAddress;
    private String mFavorable;
    private String mBank;
    private String mBankId;

    private EditText mShopNameEditText;
    private EditText mShopAddressEditText;
    private EditText mFavorableInfoEditText;
    private TextView mBankTextView;
    private TextView mBankHintTextView;
    private LinearLayout mBankSelector;

    private Map<String, String> favorableDetails;
    private UploadFavorableThread uploadFavorableThread;

    /**
     * Used only below SDK level 8, where it is appended to the external storage root.
     */
    private static final String DEFAULT_DIR = "/data/com.caiyi.lottery/";

    /**
     * The camera writes its full-size photo to this name in the cache folder. The scaled copy goes
     * to TARGET_PICTURE_NAME, so the two files stay apart.
     */
    private static final String PICTURE_NAME = "upFavorable_picture.jpg";
    private static final String TARGET_PICTURE_NAME = "upFavorable.jpg";
    /**
     * Evaluated once when the activity object is built, before onCreate, so the path follows the
     * storage state at that moment; both picture branches write here. Without mounted storage it
     * names no writable folder, and saving a picture there fails.
     */
    private final String targetPath = new File(getCacheDirectory(), TARGET_PICTURE_NAME).getAbsolutePath();
    /**
     * Target size handed to getCompressBitmap for both camera and gallery pictures.
     */
    private static final int REQ_WIDTH = 380;
    private static final int REQ_HEIGHT = 380;
    /**
     * Request codes 1 to 3 stay apart from UPFAVORABLE (2001), which onActivityResult also
     * switches on.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_SELECT_PICTURE = 2;
    private static final int REQUEST_CODE_CROP_PICTURE = 3;

    /**
     * Empty means no photo: checkNull and saveShopInfo test for "". It is set only after a scaled
     * picture saves to targetPath.
     */
    private String picturePath = "";
    /**
     * Null until the bank screen returns. The current list is sent to that screen each time it
     * opens and is replaced by what it returns.
     */
    private ArrayList<String> bankIdList = null;

    /**
     * Sent both as the requestType extra and as the request code, so MyCreditActivity's result
     * lands in the UPFAVORABLE branch.
     */
    private final int UPFAVORABLE = 2001;

    /**
     * Only MSG_SUCCESS gets a reaction; any other message code falls to default and is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case Constants.MSG_SUCCESS:
                    showToast("您的支持，会让我们更好！");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_favorable);
        initViews();
    }

    /**
     * Built on first use by showPickDialog and reused afterwards.
     */
    Dialog mPickDialog;

    public void initViews() {
        mHeaderTitle = (TextView) findViewById(R.id.header_title);

        mAddPhoto = (LinearLayout) findViewById(R.id.upload_favorable_addphoto);
        uploadPhoto1 = (ImageView) findViewById(R.id.upload_photo1);

        mShopNameEditText = (EditText) findViewById(R.id.upload_favorable_shopname);
        mShopAddressEditText = (EditText) findViewById(R.id.upload_favorable_shopaddress);
        mFavorableInfoEditText = (EditText) findViewById(R.id.upload_favorable_favorableinfo);
        mBankTextView = (TextView) findViewById(R.id.upload_favorable_bank);
        mBankHintTextView = (TextView) findViewById(R.id.upload_favorable_bank_hint);

        mBankSelector = (LinearLayout) findViewById(R.id.upload_favorable_bank_selector);

        mBtnSubmit = (Button) findViewById(R.id.upload_favorable_btn_submit);

        mHeaderTitle.setText(getResources().getString(R.string.upload_favorable_title));
        findViewById(R.id.header_back).setOnClickListener(this);
        mAddPhoto.setOnClickListener(this);
        mBankSelector.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        // Tapping the photo opens the camera-or-gallery dialog.
        uploadPhoto1.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.upload_photo1:
                showPickDialog();
                break;
            case R.id.upload_favorable_bank_selector:// 银行选择
                Intent cIntent = new Intent(UpFavorableActivity.this, MyCreditActivity.class);
                cIntent.putExtra("requestType", UPFAVORABLE);
                cIntent.putStringArrayListExtra("bankIdList", bankIdList);
                startActivityForResult(cIntent, UPFAVORABLE);
                break;
            case R.id.upload_favorable_btn_submit:
                // checkNull fails only when the name is empty and no photo is saved. Example: name
                // "" with picturePath "" shows the toast; name "" with a saved photo submits.
                if (!checkNull()) {
                    showToast("请填写商户名称或添加图片");
                } else {
                    saveShopInfo();
                    // The screen closes right after saveShopInfo starts the upload, without
                    // waiting for its result.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // With EXTRA_OUTPUT the camera writes to the cache file; this branch reads that
                // file only when a photo was taken and no data intent comes back.
                if (resultCode == RESULT_OK && data == null) {
                    File file = new File(getCacheDirectory(), PICTURE_NAME);
                    if (file.exists()) {
                        // Scaled toward 380 by 380, then copied to targetPath; picturePath is set
                        // only if that save succeeds, so a failed save keeps the old value.
                        Bitmap bitmap = Utility.getCompressBitmap(file.getAbsolutePath(), REQ_WIDTH, REQ_HEIGHT);

                        if (Utility.saveBitmap2Local(bitmap, targetPath)) {
                            uploadPhoto1.setImageBitmap(Utility.getCenterSquareBitmap(targetPath));
                            picturePath = targetPath;
                        }
                    } else {
                        showToast("获取图片失败");
                    }
                }
                break;
            // If the picker returns no intent or no URI, nothing changes and no message is shown.
            case REQUEST_CODE_SELECT_PICTURE:
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri != null) {
                    // 使用content的接口
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // 好像是android多媒体数据库的封装接口，具体的看Android文档
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

                    // 获得图片路径所在列的索引值
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    // 最后根据索引值获取图片路径
                    // A provider without the column or without a row gives no path.
                    String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    cursor.close();
                    if (path == null) {
                        showToast("获取图片失败");
                        break;
                    }
                    // From here the gallery picture follows the same scale-and-save steps as the
                    // camera branch.
                    Bitmap bitmap = Utility.getCompressBitmap(path, REQ_WIDTH, REQ_HEIGHT);

                    if (Utility.saveBitmap2Local(bitmap, targetPath)) {
                        uploadPhoto1.setImageBitmap(Utility.getCenterSquareBitmap(targetPath));
                        picturePath = targetPath;
                    }
                }
                break;
            case REQUEST_CODE_CROP_PICTURE:
                // Reads the full-size camera file without scaling and only shows it. picturePath
                // is left as it was, so this picture alone does not satisfy checkNull. The branch
                // runs whatever resultCode came back.
                File avatarFile = new File(getCacheDirectory(), PICTURE_NAME);
                if (avatarFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                    uploadPhoto1.setImageBitmap(bitmap);
                } else {
                    showToast("获取图片失败");
                }
                break;
            // 选择银行
            case UPFAVORABLE:
                // A canceled bank screen or a missing intent keeps the previous choice and
                // bankIdList.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // 如果是全部信用卡
                        if ("".equals(data.getCharSequenceExtra("bankName"))) {
                            mBankHintTextView.setVisibility(View.VISIBLE);
                            mBankHintTextView.setText(getResources().getString(R.string.upload_favorable_bankselect));
                        } else {
                            mBankHintTextView.setVisibility(View.GONE);
                            mBankHintTextView.setText(data.getCharSequenceExtra("bankId"));
                        }
                        bankIdList = data.getStringArrayListExtra("bankIdList");
                        mBankTextView.setText(data.getCharSequenceExtra("bankName"));
                    }
                }
                break;
        }
    }

    // 保存
    public void saveShopInfo() {
        mShopName = mShopNameEditText.getText().toString();
        mShopAddress = mShopAddressEditText.getText().toString();
        mFavorable = mFavorableInfoEditText.getText().toString();
        mBank = mBankTextView.getText().toString();
        // The hint view doubles as storage: if it still shows the select prompt, no bank id is
        // sent. Example: choosing all cards puts the prompt there, so mBankId is ""; choosing a
        // bank with id 7 leaves "7".
        mBankId = getResources().getString(R.string.upload_favorable_bankselect).equals(mBankHintTextView.getText().toString()) ? ""
                : mBankHintTextView.getText().toString();

        favorableDetails = new HashMap<String, String>();
        // Concatenating with "" turns a null into the text "null", so a null city code would be
        // sent as that word.
        favorableDetails.put("name", "" + mShopName);
        favorableDetails.put("address", "" + mShopAddress);
        favorableDetails.put("bankId", "" + mBankId);
        favorableDetails.put("title", "" + mFavorable);
        favorableDetails.put("picturePath", "" + picturePath);
        favorableDetails.put("cityId", "" + Config.getInstance(this).getCityCode());
        // Repeats the checkNull rule for callers that skip it: the upload starts only with a name
        // or a photo path.
        if (!"".equals(favorableDetails.get("name")) || !"".equals(favorableDetails.get("picturePath"))) {
            uploadFavorable(favorableDetails);
        }
    }

    // 上传不能为空
    public boolean checkNull() {
        // Compares untrimmed text, so a name made only of spaces counts as filled.
        if ("".equals(mShopNameEditText.getText().toString()) && "".equals(picturePath)) {
            return false;
        } else
            return true;
    }

    // 上传商圈优惠
    private void uploadFavorable(Map<String, String> details) {
        // While an upload is running, another submit starts nothing and the caller is not told.
        if (uploadFavorableThread == null || !uploadFavorableThread.isRunning()) {
            String url = Config.getInstance(this).getUpFavorableUrl();

            uploadFavorableThread = new UploadFavorableThread(this, mHandler, url, details);
            uploadFavorableThread.start();
        }
        return;
    }

    // 选择相片

    private void showPickDialog() {
        if (mPickDialog == null) {
            mPickDialog = new Dialog(this, R.style.takepicturedialog);
            // Anchored to the bottom, and made full width with wrapped height below, so the dialog
            // opens along the screen's lower edge.
            mPickDialog.getWindow().setGravity(Gravity.BOTTOM);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);

            mPickDialog.setContentView(view);
            mPickDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mPickDialog.setCanceledOnTouchOutside(true);

            TextView takePicture = (TextView) view.findViewById(R.id.takepicture);
            TextView selectPicture = (TextView) view.findViewById(R.id.selectpicture);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);

            takePicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each option closes the dialog before starting its activity; cancel only
                    // closes it.
                    mPickDialog.dismiss();
                    takePicture();
                }
            });

            selectPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPickDialog.dismiss();
                    selectPicture();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPickDialog.dismiss();
                }
            });
        }

        mPickDialog.show();
    }

    private void takePicture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // With no mounted storage getCacheDirectory returns null, and a File with a null parent is
        // then just PICTURE_NAME, a relative path.
        File file = new File(getCacheDirectory(), PICTURE_NAME);
        if (file != null) {
            Uri photoUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        // resolveActivity is null when no installed app handles the intent, so the toast replaces
        // a launch that would throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } else {
            showToast("无法打开相机应用");
        }
    }

    private void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
        } else {
            showToast("无法打开图库");
        }
    }

    /**
     * Returns null when external storage is not mounted, and callers pass that straight to new
     * File. From SDK level 8 on it uses the shared public DCIM folder; below that it uses
     * DEFAULT_DIR under the storage root, created if missing.
     */
    private File getCacheDirectory() {
        File cacheDir = null;
        String sdcardStatus = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
            cacheDir = null;
        } else {
            if (Build.VERSION.SDK_INT >= 8) {
                cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                cacheDir = new File(Environment.getExternalStorageDirectory() + DEFAULT_DIR);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        }
        return cacheDir;
    }

    /**
     * Asks a crop activity for a square (aspect 1 to 1) JPEG of outputX by outputY pixels. The
     * image is written to picUri instead of being returned in the intent, and the result comes
     * back under requestCode.
     */
    private void cropImageUri(Uri uri, Uri picUri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

}
