/*
 * Stand-in for Umeng's legacy social SDK SmsHandler (com.umeng.socialize.sso), not the real library:
 * the text-message platform; see UMSsoHandler (nothing to register with Android's chooser).
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
