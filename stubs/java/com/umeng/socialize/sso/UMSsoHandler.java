/*
 * Stand-in for Umeng's legacy social SDK UMSsoHandler (com.umeng.socialize.sso), not the real
 * library: the base of the per-platform share handlers. The stand-in UMSocialService shares through
 * Android's own chooser, which lists the installed apps itself, so registering a platform
 * (addToSocialSDK) and its link or title do nothing.
 */
package com.umeng.socialize.sso;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void setTargetUrl(String url) {
	}

	public void setTitle(String title) {
	}
}
