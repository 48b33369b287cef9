/*
 * Posts the caller's data and interprets the reply. On a Resp code of "1", it stores the returned
 * accessToken and appId through Config and sends what 100 with no obj. Any other code sends what
 * 101 with desc. Exceptions and failed requests send what 101 with a fixed retry text. There is no
 * return after a Resp tag, so parsing runs to the end of the document and each Resp tag sends its
 * own message.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.utils.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoRegisterThread extends GetGoDataThread {

	public DoRegisterThread(Context context, Handler handler, String urlpath,
			HashMap<String, String> requestdata) {
		super(context, handler, urlpath, requestdata);
	}

	@Override
	protected void onException(String exceptionName,Exception e) {
		// A network or parse exception and a failed request both use what 101, and only the text
		// differs.
		Message msg=getHandler().obtainMessage();
		msg.what=101;
		msg.obj="请求异常，请重试";
		msg.sendToTarget();
	}

	@Override
	protected void onRequestFail(int code) {
		Message msg=getHandler().obtainMessage();
		msg.what=101;
		msg.obj="请求失败，请重试";
		msg.sendToTarget();
	}

	@Override
	protected void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParser parser=XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int type=parser.getEventType();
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
							String appid=parser.getAttributeValue(null, "appId");
							String accesstoken=parser.getAttributeValue(null, "accessToken");
							// The token is written before what 100 is sent. A null attribute is
							// passed through as null.
							Config.getInstance(getContext()).setToken(accesstoken, appid);
							Message msg=getHandler().obtainMessage();
							msg.what=100;
							msg.sendToTarget();
						}else{
							//异常
							Message msg=getHandler().obtainMessage();
							msg.what=101;
							msg.obj=desc;
							msg.sendToTarget();
						}
					}
					// There is no return here, so a second Resp tag would be handled too, and
					// could store a second token.
					break;
				case XmlPullParser.END_TAG:
					
					break;
			}
			type=parser.next();
		}
	}
}
