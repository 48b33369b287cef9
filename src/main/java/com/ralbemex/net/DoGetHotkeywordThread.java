/*
 * Fetches the hot search keywords and sends them to the handler as one "|"-joined string. The
 * request posts only the base data from getPostDataList. A non-empty error code other than "1"
 * posts MSG_EXCEPTION and stops. Otherwise each row element's ckeyvalue is appended in document
 * order.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoGetHotkeywordThread extends GetGoDataThread {

	private static final String TAG = "DoGetHotkeywordThread";
	private static final boolean DEBUG = false;
	
	public DoGetHotkeywordThread(Context context, Handler handler, String url) {
		super(context, handler, url);
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> data = getPostDataList();
		return new UrlEncodedFormEntity(data, HTTP.UTF_8);
	}
	
	@Override
	protected void onParserXml(XmlPullParser parser, String errorCode, String errorMessage) throws XmlPullParserException, IOException {
		super.onParserXml(parser, errorCode, errorMessage);
		if(!TextUtils.isEmpty(errorCode) && !"1".equals(errorCode)){
			Message msg = Message.obtain();
			msg.what = Constants.MSG_EXCEPTION;
			msg.obj = errorMessage;
			getHandler().sendMessage(msg);
			return;
		}
		int type = parser.getEventType();
		StringBuilder sb = new StringBuilder();
		while (XmlPullParser.END_DOCUMENT != type) {
			String tag = parser.getName();
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("row".equals(tag)) {
					// 关键词之间以"|"分隔
					if (!TextUtils.isEmpty(sb)) {
						sb.append("|");
					}
					sb.append(parser.getAttributeValue(null, "ckeyvalue"));
				}
				break;
			}
			type = parser.next();
		}
		Message msg = Message.obtain();
		msg.what = Constants.MSG_SUCCESS;
		msg.obj = sb.toString();
		getHandler().sendMessage(msg);
	}

}
