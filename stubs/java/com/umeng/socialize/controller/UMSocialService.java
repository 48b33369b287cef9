/*
 * Stand-in for Umeng's legacy social SDK UMSocialService (com.umeng.socialize.controller), not the
 * real library: openShare hands the share text and the link (setAppWebSite) as text/plain to
 * Android's own ACTION_SEND chooser (Intent.createChooser), which lists the apps that can share.
 * The share image (setShareMedia) is not sent: a drawable resource id is no shareable stream.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private String mContent;
	private String mWebSite;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareMedia(UMImage media) {
	}

	public void setAppWebSite(String url) {
		mWebSite = url;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder();
		if (mContent != null) {
			text.append(mContent);
		}
		if (mWebSite != null) {
			text.append(text.length() > 0 ? " " : "").append(mWebSite);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(send, null));
	}
}
