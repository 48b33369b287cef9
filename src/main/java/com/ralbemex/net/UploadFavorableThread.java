/*
 * Uploads a favorable-offer form as a multipart request, optionally with a picture file, and
 * reports the server's result code to a handler. The caller's map supplies both the picture path,
 * read once in the constructor, and every text field. constructEntity records the multipart
 * content type, which beforeSendingOutRequest later adds as a header, so the entity must be built
 * before the request goes out. onParserXml posts MSG_SUCCESS for code "1" and MSG_EXCEPTION for
 * any other non-empty code.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadFavorableThread extends GetGoDataThread {

	private static final String TAG = "UploadFavorableThread";
	private static final boolean DEBUG = false;

	private Map<String, String> favorableDetails;
	private String picturePath;
	private Header mContentType;

	public UploadFavorableThread(Context context, Handler handler, String url, Map<String,String> favorableDetails) {
		super(context, handler, url);
		this.favorableDetails = favorableDetails;
		// The map must be non-null here, since get is called on it directly.
		picturePath = favorableDetails.get("picturePath");
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity();
		if (picturePath != null && !"".equals(picturePath)) {
			File file = new File(picturePath);
			// A path that points to no file is skipped without error, so the upload goes ahead
			// with the text fields only.
			if (file.exists()) {
				entity.addPart("pic", new FileBody(file));
			}
		}
		if (favorableDetails != null && !favorableDetails.isEmpty()) {
			// The loop covers every entry, picturePath included, so the path is also sent as a
			// text field next to the pic part.
			Set<Entry<String, String>> entrySet = favorableDetails.entrySet();
			for (Iterator<Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Entry<String, String> next = iterator.next();
				entity.addPart(next.getKey(), new StringBody(next.getValue(), Charset.forName("UTF-8")));
			}
		}
		// Saved for beforeSendingOutRequest, because the multipart boundary is carried in this
		// header and has to match this entity.
		mContentType = entity.getContentType();
		return entity;
	}

	@Override
	protected void beforeSendingOutRequest(HttpUriRequest httpRequest) {
		httpRequest.addHeader(mContentType);
	}

	@Override
	protected void onParserXml(XmlPullParser parser, String resultCode, String resultDesc) throws XmlPullParserException, IOException {
		super.onParserXml(parser, resultCode, resultDesc);
		if (!TextUtils.isEmpty(resultCode)) {
			Message msg = Message.obtain();
			if ("1".equals(resultCode)) {
				msg.what = Constants.MSG_SUCCESS;
			} else {
				msg.what = Constants.MSG_EXCEPTION;
			}
			msg.obj = resultDesc;
			getHandler().sendMessage(msg);
		}
	}

}
