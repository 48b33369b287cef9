/*
 * Uploads one file together with the app id and access token as a multipart request, and parses
 * the XML reply itself instead of going through onParserXml. constructEntity adds the upfile part
 * and the two credential parts taken from Config. It also saves the content type that
 * beforeSendingOutRequest attaches as a header, so it must run first. onRequestSuccess scans for
 * the first Resp element and posts MSG_SUCCESS when its code attribute is "1", otherwise MSG_FAIL,
 * with the desc attribute as the message object.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UploadPictureThread extends GetGoDataThread {

	String mFilePath;
	private Header mContentType;

	public UploadPictureThread(Context context, Handler handler, String url, String filePath) {
		super(context, handler, url);
		mFilePath = filePath;
	}

	/* (non-Javadoc)
	 * @see com.ralbemex.net.GetGoDataThread#constructEntity()
	 */
	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		MultipartEntity multipartEntity = new MultipartEntity();
		// Only null is checked here; the path is wrapped without testing that the file exists.
		if (mFilePath != null) {
			multipartEntity.addPart("upfile", new FileBody(new File(mFilePath)));
		}
		// Both credentials are read from Config each time the entity is built.
		String appid = Config.getInstance(getContext()).getAppId();
		String accesstoken = Config.getInstance(getContext()).getToken();
		multipartEntity.addPart(new FormBodyPart("accessToken", new StringBody(accesstoken, Charset.forName("UTF-8"))));
		multipartEntity.addPart(new FormBodyPart("appId", new StringBody(appid, Charset.forName("UTF-8"))));
		mContentType = multipartEntity.getContentType();
		return multipartEntity;
	}

	/* (non-Javadoc)
	 * @see com.ralbemex.net.GetGoDataThread#beforeSendingOutRequest(org.apache.http.client.methods.HttpUriRequest)
	 */
	@Override
	protected void beforeSendingOutRequest(HttpUriRequest httpRequest) {
		httpRequest.addHeader(mContentType);
	}

	@Override
	protected void onRequestSuccess(InputStream is) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		String tagName;
		// Events before the first Resp start tag are passed over; if the document ends without a
		// Resp, no message is sent.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Resp".equals(tagName)) {
					String resultCode = parser.getAttributeValue(null, "code");
					String resultDesc = parser.getAttributeValue(null, "desc");
					// Any code other than "1", including a missing code attribute, is reported as
					// a failure.
					if ("1".equals(resultCode)) {
						Message msg = getHandler().obtainMessage();
						msg.what = Constants.MSG_SUCCESS;
						msg.obj = resultDesc;
						msg.sendToTarget();
					} else {
						Message msg = getHandler().obtainMessage();
						msg.what = Constants.MSG_FAIL;
						msg.obj = resultDesc;
						msg.sendToTarget();
					}
					// Returns after the first Resp, so each reply produces at most one message.
					return;
				}
				break;
			}
			eventType = parser.next();
		}
	}
}
