/*
 * Stand-in for Umeng's legacy social SDK UMImage (com.umeng.socialize.media), not the real library:
 * the share image, a drawable resource id (UMSocialService does not send it).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, int resId) {
	}
}
