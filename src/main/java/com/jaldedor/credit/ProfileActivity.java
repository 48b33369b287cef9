/*
 * Lets the user view and edit a profile: it shows the nickname and avatar passed in the launching
 * intent, opens the nickname and password screens, and replaces the avatar. The avatar flow runs
 * from the avatar row to a bottom pick dialog, then to the camera or gallery, then to the system
 * crop activity, which writes a fixed file in getCacheDirectory; that file is uploaded on a
 * background thread and shown at once. The upload thread reports back through mHandler, and only a
 * failure is shown, as a tip dialog whose retry button calls doUploadPicture again.
 */
package com.jaldedor.credit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbemex.net.UploadPictureThread;
import com.ralbemex.ui.PopTextDialog;
import com.ralbemex.ui.RoundImageView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.io.File;

public class ProfileActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "ProfileActivity";
	private static final boolean DEBUG = false;

	/**
	 * Request codes route each returned result in onActivityResult, so they must stay distinct.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 1;
	private static final int REQUEST_CODE_SELECT_PICTURE = 2;
	private static final int REQUEST_CODE_CROP_PICTURE = 3;
	private static final int REQUEST_CODE_CHANGE_NICKNAME = 4;

	/**
	 * Crop output size in pixels; it is square to match the 1:1 aspect requested in cropImageUri.
	 */
	private static final int PICTURE_WIDTH = 200;
	private static final int PICTURE_HEIGHT = 200;

	/**
	 * The camera writes PICTURE_NAME, and the crop writes AVATAR_FILE_NAME, which is also the file
	 * uploaded; both live in the directory from getCacheDirectory.
	 */
	private static final String PICTURE_NAME = "avatar_picture.jpg";
	private static final String AVATAR_FILE_NAME = "avatar.jpg";

	/**
	 * Used only on devices below API 8, which lack the public DCIM directory.
	 */
	private static final String DEFAULT_DIR = "/data/com.caiyi.lottery/";

	/**
	 * Appended to the domain from Config to form the upload URL.
	 */
	private static final String URL_UPLOAD_PICTURE = "/user/uploadIcon.go";

	private View mAvatarLayout;
	private View mNickNameLayout;
	private View mChangePasswordLayout;
	private RoundImageView mAvatarImage;
	private TextView mNickNameText;
	
	String mNickname;
	String mAvatarUrl;

	Dialog mPickDialog;
	
	ProgressDialog mProgress;
	PopTextDialog mTipDialog;

	UploadPictureThread mUploadThread;

	/**
	 * Set in onDestroy and checked before showing the failure dialog, because the upload thread
	 * can post a message after the activity is gone.
	 */
	private boolean destroyed = false;

	/**
	 * Any message dismisses the progress dialog, so it closes for success as well as failure; only
	 * MSG_FAIL, whose obj is the error description, shows anything more.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			// avatar upload failed
			case Constants.MSG_FAIL:
				if(!destroyed) {
					String desc = (String)msg.obj;
					showTipDialog(desc);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		View back = findViewById(R.id.header_back);
		back.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setText("个人设置");
		mAvatarLayout = findViewById(R.id.avatarlayout);
		mNickNameLayout = findViewById(R.id.nicknamelayout);
		mChangePasswordLayout = findViewById(R.id.changepasswordlayout);
		mAvatarImage = (RoundImageView)findViewById(R.id.avatarimage);
		mNickNameText = (TextView)findViewById(R.id.username);
		mAvatarLayout.setOnClickListener(this);
		mNickNameLayout.setOnClickListener(this);
		mChangePasswordLayout.setOnClickListener(this);
		Intent intent = getIntent();
		dealIntent(intent);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * Reads the "nickname" and "avatarurl" extras; the image load is skipped when the URL is null
	 * or empty, leaving the layout's own avatar.
	 */
	private void dealIntent(Intent intent) {
		if(intent != null) {
			mNickname = intent.getStringExtra("nickname");
			mAvatarUrl = intent.getStringExtra("avatarurl");
			mNickNameText.setText(mNickname);
			if(!TextUtils.isEmpty(mAvatarUrl)) {
				mAvatarImage.setTag(mAvatarUrl);
				Utility.loadImageIgnoreSwitch(mAvatarImage, mAvatarUrl, R.drawable.default_avatar, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped for every request code, including the crop, so
		// the old avatar stays.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri;
		switch (requestCode) {
		case REQUEST_CODE_CHANGE_NICKNAME:
			String nickName = data.getStringExtra("nickname");
			if(!TextUtils.isEmpty(nickName)) {
				mNickNameText.setText(nickName);
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// Camera apps given EXTRA_OUTPUT may return no data or no URI, so the photo is read
			// back from the file takePicture asked them to write.
			if (data == null || data.getData() == null) {
				File file = new File(getCacheDirectory(), PICTURE_NAME);
				if (!file.exists()) {
					showToast("获取图片失败");
					break;
				}
				uri = Uri.fromFile(file);
			} else {
				uri = data.getData();
			}
			if (uri != null) {
				// The crop reads the picked image and writes a 200 by 200 JPEG to the avatar file.
				Uri outUri = Uri.fromFile(new File(getCacheDirectory(), AVATAR_FILE_NAME));
				cropImageUri(uri, outUri, PICTURE_WIDTH, PICTURE_HEIGHT, REQUEST_CODE_CROP_PICTURE);
			} else {
				showToast("获取图片失败");
			}
			break;
		case REQUEST_CODE_SELECT_PICTURE:
			// A gallery pick always returns its image as the intent's data URI.
			uri = data.getData();
			if (uri != null) {
				Uri outUri = Uri.fromFile(new File(getCacheDirectory(), AVATAR_FILE_NAME));
				cropImageUri(uri, outUri, PICTURE_WIDTH, PICTURE_HEIGHT, REQUEST_CODE_CROP_PICTURE);
			} else {
				showToast("获取图片失败");
			}
			break;
		case REQUEST_CODE_CROP_PICTURE:
			// The crop is asked not to return data, so success is judged by whether the output
			// file exists rather than by the intent; the upload starts before the bitmap is
			// decoded for the preview.
			File croppedFile = new File(getCacheDirectory(), AVATAR_FILE_NAME);
			if (croppedFile.exists()) {
				doUploadPicture();
				Bitmap bitmap = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());
				mAvatarImage.setImageBitmap(bitmap);
			} else {
				showToast("获取图片失败");
			}
			break;
		default:
			break;
		}
	}

	private void selectPicture() {
		// resolveActivity returns null when no installed app can handle the intent, which avoids
		// starting an activity that does not exist.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
		} else {
			showToast("无法打开图库");
		}
	}

	private void takePicture() {
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(getCacheDirectory(), PICTURE_NAME);
		if (file != null) {
			Uri uri = Uri.fromFile(file);
			takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		if (takePicture.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePicture, REQUEST_CODE_TAKE_PICTURE);
		} else {
			showToast("无法打开相机应用");
		}
	}

	private void cropImageUri(Uri inUri, Uri outUri,
			int outputX, int outputY, int requestCode) {
		// aspectX and aspectY fix a square frame, outputX and outputY set the size, and
		// return-data false makes the cropper write to EXTRA_OUTPUT instead of putting the bitmap
		// in the result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the public DCIM directory on API 8 and later, or a folder under the storage root
	 * before that, and null when external storage is not mounted; camera, crop and upload all
	 * build their paths from this one result.
	 */
	private File getCacheDirectory() {
		String sdCardStatus = Environment.getExternalStorageState();
		File saveDir = null;
		if (!Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
			saveDir = null;
		} else {
			if(android.os.Build.VERSION.SDK_INT >= 8) {
				saveDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			} else {
				saveDir = new File(Environment.getExternalStorageDirectory()
						+ DEFAULT_DIR);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
			}
		}
		return saveDir;
	}
	
	/**
	 * Needs a network connection, and returns early while an upload is running, so a retry tap or
	 * a second crop result cannot start a parallel upload.
	 */
	private void doUploadPicture() {
		if(!Utility.isNetworkConnected(this)) {
			showToast(R.string.network_not_connected);
			return;
		}
		if(mUploadThread != null && mUploadThread.isRunning()) {
			return;
		}
		String domain = Config.getInstance(this).getDomain();
		String url = domain + URL_UPLOAD_PICTURE;
		String filePath = new File(getCacheDirectory(), AVATAR_FILE_NAME).getAbsolutePath();
		mUploadThread = new UploadPictureThread(this, mHandler, url, filePath);
		mUploadThread.start();
		// The progress dialog is created once and reused; it is cancelable, so the user can close
		// it while the thread keeps running.
		if(mProgress == null) {
			mProgress = Utility.createProgressDialog(this);
			mProgress.setCancelable(true);
		}
		mProgress.show();
	}
	
	/**
	 * The dialog is built once, so its builder message would stay at the first error; the content
	 * view is rewritten on each call to show the current description.
	 */
	private void showTipDialog(String desc) {
		if(mTipDialog == null) {
			mTipDialog = new PopTextDialog.Builder(this).setTitle("温馨提示").setMessage("头像上传失败:" + desc).setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Retry re-uploads the same cropped file, still subject to the network and
					// running-thread checks.
					doUploadPicture();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		((TextView) mTipDialog.findViewById(R.id.pop_content)).setText("头像上传失败:" + desc);
		mTipDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The nickname screen is opened for a result so the new name can be shown on return; the
		// password screen returns nothing here.
		switch (v.getId()) {
		case R.id.avatarlayout:
			showPickDialog();
			break;
		case R.id.nicknamelayout:
			Intent intent = new Intent();
			intent.setClass(this, ChangeNickNameActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_NICKNAME);
			break;
		case R.id.changepasswordlayout:
			intent = new Intent();
			intent.setClass(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The bottom sheet is built on first use and reused, spanning the full width; each option
	 * dismisses it before opening the camera or gallery.
	 */
	private void showPickDialog() {
		if(mPickDialog == null) {
			mPickDialog = new Dialog(this, R.style.takepicturedialog);
			mPickDialog.getWindow().setGravity(Gravity.BOTTOM);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
			mPickDialog.setContentView(view);
			mPickDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mPickDialog.setCanceledOnTouchOutside(true);
			TextView takePicture = (TextView) view.findViewById(R.id.takepicture);
			TextView selectPicture = (TextView) view.findViewById(R.id.selectpicture);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			takePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPickDialog.dismiss();
					takePicture();
				}
			});
			selectPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPickDialog.dismiss();
					selectPicture();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPickDialog.dismiss();
				}
			});
		}
		mPickDialog.show();
	}
}
