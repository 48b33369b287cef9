/*
 * Posts the caller's data and maps the reply to two configurable message codes. At the first Resp
 * tag, a code of "1" sends successCode and any other code sends failCode. Either way obj holds
 * desc, and parsing then stops. onException and onRequestFail are not overridden here, so those
 * paths stay with the parent.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DoNormalResponseThread extends GetGoDataThread {
	/**
	 * The defaults come from Constants. The setters change what later replies send.
	 */
	private int successCode=Constants.MSG_SUCCESS;
	private int failCode=Constants.MSG_FAIL;

	public DoNormalResponseThread(Context context, Handler handler, String urlpath,
			HashMap<String, String> requestdata) {
		super(context, handler, urlpath, requestdata);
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
					String desc=parser.getAttributeValue(null, "desc");
					// A null or empty code counts as failure here.
					if("1".equals(code)){
						//正常
						Message msg=getHandler().obtainMessage();
						msg.what=successCode;
						msg.obj=desc;
						msg.sendToTarget();
					}else{
						//异常
						Message msg=getHandler().obtainMessage();
						msg.what=failCode;
						msg.obj=desc;
						msg.sendToTarget();
					}
					return;
				}
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			type=parser.next();
		}
	}

	/**
	 * This takes effect only if called before the Resp tag is parsed, because the field is read at
	 * that moment.
	 */
	public void setSuccessCode(int successCode) {
		this.successCode = successCode;
	}

	public void setFailCode(int failCode) {
		this.failCode = failCode;
	}

}
