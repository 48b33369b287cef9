/*
 * Shows the signed-in user's header (nickname and round avatar) with counts of focused banks and
 * collected stores, and opens other screens from its entries. When the view is built it shows the
 * name and avatar cached in Config and starts Utility.doSync with mHandler. Each resume either
 * starts a GetUserInfoThread or resets the header to defaults, then recounts. Replies reach
 * mHandler, which refreshes the header, sets the static phoneNumber and writes the new name and
 * avatar back to Config, so the next view creation starts from them.
 */
package com.jaldedor.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.database.CollectControl;
import com.ralbemex.net.GetUserInfoThread;
import com.ralbemex.ui.RoundImageView;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class FragmentUserCenter extends Fragment implements MainActivity.ITabFocusChange, XListView.IXListViewListener, View.OnClickListener
{
	private static final String TAG = "FragmentUserCenter";
	private static final boolean DEBUG = false;
	
	View mCreditView;
	View mFavourateView;
	View mYouhuiView;
	View mGonglueView;
	View mBaikeView;

	TextView mFavourateText;
	ImageButton mSettingBtn;
	RoundImageView mAvatarImage;
	TextView mNicknameText;
	private String mNickname, mAvatarUrl;
	View mUpFavorable;  //上传优惠信息
	/**
	 * Static, so it is shared by every instance and outlives this fragment; it is written only
	 * from the "phone" field of a successful user-info reply, and clearUserInfo leaves it
	 * unchanged.
	 */
	public static String phoneNumber;
	
	/**
	 * Kept so doGetUserInfo can tell whether a fetch is still running and avoid starting a second
	 * one.
	 */
	GetUserInfoThread mGetUserInfoThread;
	TextView mCreditText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_usercenter, container, false);
		mCreditView = v.findViewById(R.id.mycredit);
		mFavourateView = v.findViewById(R.id.myfavourate);
		mYouhuiView = v.findViewById(R.id.youhui);
		mGonglueView = v.findViewById(R.id.gonglue);
		mBaikeView = v.findViewById(R.id.baike);
		
		mCreditText = (TextView) v.findViewById(R.id.creditcount);
		mFavourateText = (TextView)v.findViewById(R.id.favouratecount);
		
		mSettingBtn  = (ImageButton)v.findViewById(R.id.setting);
		mAvatarImage = (RoundImageView)v.findViewById(R.id.avatarimage);
		mNicknameText = (TextView)v.findViewById(R.id.nickname);
		mUpFavorable = v.findViewById(R.id.upload_favorable_usercenter);
		
		mCreditView.setOnClickListener(this);
		mFavourateView.setOnClickListener(this);
		mYouhuiView.setOnClickListener(this);
		mGonglueView.setOnClickListener(this);
		mBaikeView.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mAvatarImage.setOnClickListener(this);
		mUpFavorable.setOnClickListener(this);
		
        // The cached values fill the header at once, so it is not blank while the fetch started in
        // onResume is under way.
        if(Config.getInstance(getActivity()).isLogin())
        {
    		String username = Config.getInstance(getActivity()).getUsername();
    		if(!TextUtils.isEmpty(username))
    		{
    			mNicknameText.setText(username);
    		}
    		
            String avatarUrl = Config.getInstance(getActivity()).getAvatarUrl();
            if(!TextUtils.isEmpty(avatarUrl))
            {
            	mAvatarImage.setTag(avatarUrl);
            	Utility.loadImageIgnoreSwitch(mAvatarImage, avatarUrl, R.drawable.default_avatar, null);
            }        	
        }
        
        // Whatever doSync posts is handled by the same switch in mHandler; message codes it does
        // not list are ignored.
        Utility.doSync(getActivity(), mHandler);
        
		return v;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// This runs on every resume, so coming back from the login, profile or setting screens
		// brings the header up to date.
		if(Config.getInstance(getActivity()).isLogin())
		{
			doGetUserInfo();
		}
		else
		{
			clearUserInfo();
		}
		
		// Recounted on every resume, so values stored while another screen was on top show on
		// return.
		initBankAndFavourateCount();
	}

	@Override
	public void onRefresh() 
	{
		
	}

	@Override
	public void onTabFocusChanged(boolean hasFocus) 
	{
		
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// The avatar leads to the profile screen when logged in and to the login screen
			// otherwise.
			case R.id.avatarimage:
				if(Config.getInstance(getActivity()).isLogin())
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ProfileActivity.class);
					// mNickname and mAvatarUrl are set only by the MSG_SUCCESS message. Until it
					// arrives these extras are null, even when the cached name is on screen.
					intent.putExtra("nickname", mNickname);
					intent.putExtra("avatarurl", mAvatarUrl);
					getActivity().startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}
			break;
			case R.id.setting:
				Intent sIntent = new Intent();
				sIntent.setClass(getActivity(), SettingActivity.class);
				getActivity().startActivity(sIntent);
				break;
			case R.id.mycredit:
				Intent cIntent = new Intent();
				cIntent.setClass(getActivity(), MyCreditActivity.class);
				getActivity().startActivity(cIntent);
				break;
			case R.id.myfavourate:
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), MyFavourateActivity.class);
				getActivity().startActivity(mIntent);
				break;	
			case R.id.youhui:
				Intent yIntent = new Intent();
				yIntent.setClass(getActivity(), YouhuiActivity.class);
				getActivity().startActivity(yIntent);
				break;
			case R.id.gonglue:
				Intent gIntent = new Intent();
				gIntent.setClass(getActivity(), GonglueActivity.class);
				getActivity().startActivity(gIntent);
				break;	
			case R.id.baike:
				Intent bIntent = new Intent();
				bIntent.setClass(getActivity(), BaikeActivity.class);
				getActivity().startActivity(bIntent);
				break;	
			case R.id.upload_favorable_usercenter:
				Intent uIntent = new Intent();
				uIntent.setClass(getActivity(), UpFavorableActivity.class);
				getActivity().startActivity(uIntent);
				break;
		}
	}
	
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) 
		{
			// Replies can arrive after the fragment is detached, when getActivity() has no
			// activity for the Toast and Config calls below.
			if(!isAdded())
			{
				return;
			}
			
			switch(msg.what)
			{
				case Constants.MSG_EXCEPTION: // request error
					Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT).show();
					break;
                case Constants.MSG_SUCCESS: // user info loaded
                    // The reply is a map read by the keys "nickname", "phone" and "avatarurl"; the
                    // same values go to the screen, the fields read by onClick, and Config.
                    HashMap<String, String> userInfo = (HashMap<String, String>)msg.obj;
                    mNickname = userInfo.get("nickname");
                	mNicknameText.setText(mNickname);
                	phoneNumber = userInfo.get("phone");
                	mAvatarUrl = userInfo.get("avatarurl");
                    mAvatarImage.setTag(mAvatarUrl);
                    Utility.loadImageIgnoreSwitch(mAvatarImage, mAvatarUrl, R.drawable.default_avatar, null);
                	
        	        // Persisting here lets the next onCreateView show this name and avatar before
        	        // any request finishes.
        	        Config.getInstance(getActivity()).setUsername(mNickname);
        	        Config.getInstance(getActivity()).setAvatarUrl(mAvatarUrl);
        	        break;
                case Constants.MSG_FAIL: // user info request failed
                    // For MSG_FAIL the message object is the text shown to the user.
                    String failDesc = (String)msg.obj;
                    Toast.makeText(getActivity(), failDesc, Toast.LENGTH_SHORT).show();	
                    break;  
			}
		}
	};
	
    //获取用户信息
    private void doGetUserInfo()
    {
        // Without a network no thread starts and the header keeps whatever it already shows.
        if(!Utility.isNetworkConnected(getActivity()))
        {
            Toast.makeText(getActivity(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // A resume while a fetch is still running reuses it, so at most one fetch started here
        // runs at a time.
        if(mGetUserInfoThread == null || !mGetUserInfoThread.isRunning())
        {
            String url = Config.getInstance(getActivity()).getUserInfoUrl();
            mGetUserInfoThread = new GetUserInfoThread(getActivity(), mHandler, url);
            mGetUserInfoThread.start();
        }
    }
    
    //未登录时清空头像,用户名
    private void clearUserInfo()
    {
    	mAvatarImage.setImageResource(R.drawable.default_avatar);
        // The tag is cleared along with the image, in step with the tag set whenever an avatar URL
        // is loaded.
        mAvatarImage.setTag(null);
        mNicknameText.setText(getResources().getText(R.string.default_nickname));
    }    
    
    private void initBankAndFavourateCount()
    {
        int bankcount = 0;
        // Both counts come from '#'-joined strings: "3#7#12" splits into 3 parts, so the count is
        // 3; String.split drops trailing empty parts, so "3#7#" counts 2, and an empty or null
        // string counts 0.
        String banks = Config.getInstance(getActivity()).getUserFocusBank();
        if(!TextUtils.isEmpty(banks))
        {
            String[] bankarray = banks.split("#");
            bankcount = bankarray.length;
        }
        
        int storecount = 0;
        String stores = CollectControl.getInstance(getActivity()).getStoreIdString();
        if(!TextUtils.isEmpty(stores))
        {
            String[] storearray = stores.split("#");
            storecount = storearray.length;
        }
        
        // Shown in brackets, for example "(3)".
        mCreditText.setText("("+bankcount+")");
        mFavourateText.setText("("+storecount+")");
        
    }
}
