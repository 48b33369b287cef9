/*
 * Loads the detail of one store in one city and delivers it to the handler as a single
 * ShopInfoData. The post body is the base data plus istoreid and icityid. onParserXml checks the
 * error code first; a non-empty code other than "1" posts MSG_EXCEPTION and stops. Otherwise the
 * rows element supplies the store's own fields. Every row element adds one bank offer to a list,
 * which is attached before MSG_SUCCESS is sent.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.ShopInfoData;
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

public class DoGetDetailThread extends GetGoDataThread {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "DoGetDetailThread";
	private String mPid;
	private String mCityId;

	public DoGetDetailThread(Context context, Handler handler, String url, String id, String cityId) {
		super(context, handler, url);
		mPid = id;
		mCityId = cityId;
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		ArrayList<NameValuePair> data = getPostDataList();
		data.add(new BasicNameValuePair("istoreid", mPid));
		data.add(new BasicNameValuePair("icityid", mCityId));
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
		// Parsing resumes from the parser's current position after the superclass step, rather
		// than from the start of the document.
		int type = parser.getEventType();
		ShopInfoData shopData = new ShopInfoData();
		ArrayList<BankSaleData> bankList = new ArrayList<BankSaleData>();
		while (XmlPullParser.END_DOCUMENT != type) {
			// getName is null on non-tag events, which is harmless because each comparison starts
			// from the literal.
			String tag = parser.getName();
			switch (type) {
			case XmlPullParser.START_TAG:
				// If several rows elements appear, each one overwrites the same fields, so the
				// last one wins.
				if ("rows".equals(tag)) {
					shopData.setName(parser.getAttributeValue(null, "cstorename"));
					shopData.setPic(parser.getAttributeValue(null,"cpicurl1"));
					shopData.setAddress(parser.getAttributeValue(null,"caddress"));
					shopData.setBId(parser.getAttributeValue(null,"ibussinessid"));
					shopData.setPhoneNum(parser.getAttributeValue(null,"ctel"));
					shopData.setBCount(parser.getAttributeValue(null, "count"));
					shopData.setHasGood(parser.getAttributeValue(null, "ipraise"));
					shopData.setHasCollect(parser.getAttributeValue(null, "isave"));
					shopData.setGoodNum(parser.getAttributeValue(null, "ipraisetimes"));
					shopData.setCollectNum(parser.getAttributeValue(null, "isavetimes"));
					shopData.setLat(parser.getAttributeValue(null, "clat"));
					shopData.setLng(parser.getAttributeValue(null, "clng"));
					shopData.setLogo(parser.getAttributeValue(null, "clogo"));
					shopData.setBriefContent(parser.getAttributeValue(null, "ctitle"));
				} else if ("row".equals(tag)) {
					BankSaleData itemData = new BankSaleData();
					itemData.setBankName(parser.getAttributeValue(null, "cbankname"));
					itemData.setBankShortName(parser.getAttributeValue(null, "ishortname"));
					itemData.setTitle(parser.getAttributeValue(null, "ctitle"));
					itemData.setActivityTime(parser.getAttributeValue(null, "activitytime"));
					itemData.setEndTime(parser.getAttributeValue(null, "endtime"));
					itemData.setDetail(parser.getAttributeValue(null, "ccontent"));
					itemData.setSaleType(parser.getAttributeValue(null, "cptype"));
					bankList.add(itemData);
				}
				break;
			}
			type = parser.next();
		}
		shopData.setBankList(bankList);
		// The message is sent with shopData on every path that reaches here, including when no
		// rows element was found and its fields are still unset.
		Message msg = getHandler().obtainMessage();
		msg.what = Constants.MSG_SUCCESS;
		msg.obj = shopData;
		getHandler().sendMessage(msg);
	}

}
