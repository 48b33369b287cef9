/*
 * Posts the caller's key-value data and reports only a status to the handler: what 0 means
 * success, and what 1 with a text means failure. Exceptions and failed requests both send what 1
 * with a fixed retry prompt. onRequestSuccess scans the XML for Resp tags and decides from their
 * code attribute.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoGetVerificationCodeThread extends GetGoDataThread {

	public DoGetVerificationCodeThread(Context context, Handler handler,
			String urlpath, HashMap<String, String> requestdata) {
		super(context, handler, urlpath, requestdata);
	}

	@Override
	protected void onException(String exceptionName,Exception e) {
		Message msg=Message.obtain();
		// what 1 is shared by exceptions, failed requests and server-reported errors, so only the
		// text in obj tells them apart.
		msg.what=1;
		msg.obj="请求异常,请重试";
		getHandler().sendMessage(msg);
	}

	@Override
	protected void onRequestFail(int code) {
		Message msg=Message.obtain();
		msg.what=1;
		msg.obj="请求异常，请重试";
		getHandler().sendMessage(msg);
	}

	@Override
	protected void onRequestSuccess(InputStream inputStream)
			throws XmlPullParserException, IOException {
		XmlPullParser parser=XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int type=parser.getEventType();
		// A Resp with code "1" sends what 0 and returns at once. A failing Resp does not return,
		// so each further Resp tag sends another message. A reply with no Resp tag sends nothing.
		while(XmlPullParser.END_DOCUMENT!=type){
			String typeName=parser.getName();
			switch (type) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					if("Resp".equals(typeName)){
						String code=parser.getAttributeValue(null, "code");
						String desc=parser.getAttributeValue(null, "desc");
						if("1".equals(code)){
							//正常
							getHandler().sendEmptyMessage(0);
							return;
						}else{
							//异常
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=desc;
							getHandler().sendMessage(msg);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					
					break;
			}
			type=parser.next();
		}
	}
}
