/*
 * Asks the server for upgrade information and turns each returned app element into a message for
 * the handler. The raw response stream is parsed directly in onRequestSuccess with a new
 * XmlPullParser. A Resp element whose code is not "1" stops parsing with no message. Failures and
 * exceptions are ignored, so the handler hears nothing unless an upgrade entry arrives.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.data.AppVersion;
import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoAppUpgradeThread extends GetGoDataThread {
	private static final String TAG = "DoVersionUpdateThread";
	private static final boolean DEBUG = false;

	public DoAppUpgradeThread(Context context, Handler handler, String url, HashMap<String, String> requestData) {
		super(context, handler, url, requestData);
	}

	@Override
	protected void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		int eventCode = xmlPullParser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tag = xmlPullParser.getName();
				if ("Resp".equals(tag)) {
					String code = xmlPullParser.getAttributeValue(null, "code");
					// Parsing stops at the first non-success code, so app elements after it are
					// never read; a Resp with no code attribute also stops here.
					if (!"1".equals(code)) {
						return;
					}
				} else if ("app".equals(tag)) {
					String type = xmlPullParser.getAttributeValue(null, "type");
					String content = xmlPullParser.getAttributeValue(null, "content");
					String url = xmlPullParser.getAttributeValue(null, "url");
					String versionText = xmlPullParser.getAttributeValue(null, "appversion");
					// The version code stays -1 when appversion is missing or not an integer,
					// because Integer.valueOf throws NumberFormatException on null or non-numeric
					// text.
					int versionCode = -1;
					try {
						versionCode = Integer.valueOf(versionText);
					} catch (NumberFormatException e) {
					}
					AppVersion version = new AppVersion();
					version.setType(type);
					version.setContent(content);
					version.setUrl(url);
					version.setVersionCode(versionCode);
					// Each app element sends its own MSG_VERSION_UPDATE message, so a response
					// with several entries produces several messages.
					Message msg = getHandler().obtainMessage();
					msg.what = Constants.MSG_VERSION_UPDATE;
					msg.obj = version;
					msg.sendToTarget();
				}
				break;
			}
			eventCode = xmlPullParser.next();
		}
	}

	@Override
	protected void onRequestFail(int statusCode) {

	}

	@Override
	protected void onException(String exceptionName, Exception e) {

	}

}
