/*
 * Builds and submits a URL-encoded form that reports a wrong shop entry, then turns the server's
 * result code into a handler message. The constructor stores the store id, the wrong type and an
 * optional detail map. constructEntity appends them to the base post list as UTF-8 form pairs.
 * onParserXml runs the base parsing first, then posts MSG_SUCCESS_OTHER for code "1" or
 * MSG_EXCEPTION for any other non-empty code, with the description as the message object.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopInfoCorrectThread extends GetGoDataThread {

	private static final String TAG = "ShopInfoCorrectThread";
	private static final boolean DEBUG = false;
	private String mPid;
	private int wrongType;
	private Map<String,String> shopDetails;

	public ShopInfoCorrectThread(Context context, Handler handler, String url, String pid, int wrongType, Map<String,String> shopDetails) {
		super(context, handler, url);
		mPid = pid;
		this.wrongType = wrongType;
		this.shopDetails = shopDetails;
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		// Starts from the base class's post pairs, so the shared fields travel with storeId and
		// wrongType.
		ArrayList<NameValuePair> list = getPostDataList();
		list.add(new BasicNameValuePair("storeId", mPid));
		// wrongType is sent as its decimal text, so 5 becomes "5".
		list.add(new BasicNameValuePair("wrongType", "" + wrongType));
		// wrong type 5 carries the corrected shop details
		if (wrongType == 5 && shopDetails != null && !shopDetails.isEmpty()) {
			// Each detail key becomes its own form field, so a key equal to storeId or wrongType
			// is sent twice rather than replacing the earlier pair.
			Set<Entry<String, String>> entrySet = shopDetails.entrySet();
			for (Iterator<Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Entry<String, String> next = iterator.next();
				list.add(new BasicNameValuePair(next.getKey(), next.getValue()));
			}
		}
		return new UrlEncodedFormEntity(list, "UTF-8");
	}

	@Override
	protected void onParserXml(XmlPullParser parser, String resultCode, String resultDesc) throws XmlPullParserException, IOException {
		super.onParserXml(parser, resultCode, resultDesc);
		// A null or empty result code sends no message, so the handler hears nothing in that case.
		if (!TextUtils.isEmpty(resultCode)) {
			Message msg = Message.obtain();
			if ("1".equals(resultCode)) {
				msg.what = Constants.MSG_SUCCESS_OTHER;
			} else {
				msg.what = Constants.MSG_EXCEPTION;
			}
			msg.obj = resultDesc;
			getHandler().sendMessage(msg);
		}
	}
}
