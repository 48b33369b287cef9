/*
 * Posts the caller's data and interprets the reply. On a Resp code of "1", it stores the returned
 * accessToken and appId through Config and sends what 100. Any other code sends what 101 with the
 * server's desc. Exceptions and failed requests also send what 101 with a fixed text, so a single
 * 101 path covers every failure.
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

public class DoLoginThread extends GetGoDataThread {

	public DoLoginThread(Context context, Handler handler, String urlpath,
			HashMap<String, String> requestdata) {
		super(context, handler, urlpath, requestdata);
	}

	@Override
	protected void onException(String exceptionName,Exception e) {
		// obtainMessage binds the message to this handler, which is where sendToTarget delivers
		// it.
		Message msg=getHandler().obtainMessage();
		msg.what=101;
		msg.obj="请求异常";
		msg.sendToTarget();
	}

	@Override
	protected void onRequestFail(int code) {
		Message msg=getHandler().obtainMessage();
		msg.what=101;
		msg.obj="请求失败";
		msg.sendToTarget();
	}

	@Override
	protected void onRequestSuccess(InputStream inputStream)
			throws XmlPullParserException, IOException {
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
						if("1".equals(code)){
							String appid=parser.getAttributeValue(null, "appId");
							String accesstoken=parser.getAttributeValue(null, "accessToken");
							// The token is stored before what 100 is sent. Either value is null if
							// its attribute is absent.
							Config.getInstance(getContext()).setToken(accesstoken, appid);
							getHandler().sendEmptyMessage(100);
						}else{
							String desc=parser.getAttributeValue(null, "desc");
							Message msg=getHandler().obtainMessage();
							msg.what=101;
							msg.obj=desc;
							msg.sendToTarget();
						}
						// Parsing ends at the first Resp tag, whatever its code, so later Resp
						// tags are never read.
						return;
					}
					break;
				case XmlPullParser.END_TAG:
					
					break;
			}
			type=parser.next();
		}
	}
}
