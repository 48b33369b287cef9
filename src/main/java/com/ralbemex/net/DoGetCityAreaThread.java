/*
 * Fetches the areas under one parent area id and saves them into the CityAreaControl store.
 * constructEntity adds ipareaid to the base post data. onParserXml runs after the superclass's
 * parsing step and writes each parent and child element as a CityAreaData row. It finishes by
 * sending MSG_SUCCESS with no payload.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.CityAreaData;
import com.ralbemex.database.CityAreaControl;
import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoGetCityAreaThread extends GetGoDataThread {

	private static final String TAG = "DoGetCityAreaThread";
	private static final boolean DEBUG = false;

	private String mPid;
	private CityAreaControl mCityAreaControl;
	
	public DoGetCityAreaThread(Context context, Handler handler, String url, String pId) {
		super(context, handler, url);
		mPid = pId;
		// The store is bound to the context passed in, which is the same context given to the
		// superclass.
		mCityAreaControl = CityAreaControl.getInstance(context);
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> data = getPostDataList();
		data.add(new BasicNameValuePair("ipareaid", mPid));
		return new UrlEncodedFormEntity(data, HTTP.UTF_8);
	}
	
	@Override
	protected void onParserXml(XmlPullParser parser, String errorCode, String errorMessage) throws XmlPullParserException, IOException {
		super.onParserXml(parser, errorCode, errorMessage);
		// An empty error code counts as success. After posting MSG_EXCEPTION parsing continues and
		// MSG_SUCCESS is still sent at the end, so the handler can receive both messages.
		if(!TextUtils.isEmpty(errorCode) && !"1".equals(errorCode)){
			Message msg = Message.obtain();
			msg.what = Constants.MSG_EXCEPTION;
			msg.obj = errorMessage;
			getHandler().sendMessage(msg);
		}
		int type = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != type) {
			String tag = parser.getName();
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("parent".equals(tag)) {
					CityAreaData pData = new CityAreaData();
					pData.setId(parser.getAttributeValue(null, "iareaid"));
					// A parent element takes its parent id from the requested mPid, while a child
					// element reads its own ipareaid attribute.
					pData.setParentId(mPid);
					pData.setName(parser.getAttributeValue(null, "careaname"));
					pData.setAdCode(parser.getAttributeValue(null, "adcode"));
					pData.setLat(parser.getAttributeValue(null, "clat"));
					pData.setLng(parser.getAttributeValue(null, "clng"));
					mCityAreaControl.insertData(pData);
				} else if ("child".equals(tag)) {
					CityAreaData cData = new CityAreaData();
					cData.setId(parser.getAttributeValue(null, "iareaid"));
					cData.setParentId(parser.getAttributeValue(null, "ipareaid"));
					cData.setName(parser.getAttributeValue(null, "careaname"));
					cData.setAdCode(parser.getAttributeValue(null, "adcode"));
					cData.setLat(parser.getAttributeValue(null, "clat"));
					cData.setLng(parser.getAttributeValue(null, "clng"));
					mCityAreaControl.insertData(cData);
				}
				break;
			}
			type = parser.next();
		}
		// Only completion is signalled; consumers read the inserted rows back from the store.
		getHandler().sendEmptyMessage(Constants.MSG_SUCCESS);
	}

}
