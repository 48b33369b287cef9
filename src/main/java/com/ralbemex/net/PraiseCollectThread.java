/*
 * Posts a store id together with the default form fields. When the reply's Resp code is present
 * and not "1", it reports that to the handler as MSG_EXCEPTION with the desc. The code and desc
 * arrive from the base parser through onParserXml().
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PraiseCollectThread extends GetGoDataThread {
    private static final String TAG = "PraiseThread";
    private static final boolean DEBUG = false;
    /**
     * Sent as the "storeId" form field.
     */
    private String mPid;

    public PraiseCollectThread(Context context, Handler handler, String url, String pid) {
        super(context, handler, url);
        mPid = pid;
    }

    @Override
    protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        // Appends to the shared default list itself, so each call adds another storeId entry.
        ArrayList<NameValuePair> postdata = getPostDataList();
        postdata.add(new BasicNameValuePair("storeId", mPid));
        return new UrlEncodedFormEntity(postdata,
                HTTP.UTF_8);
    }

    @Override
    protected void onParserXml(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
        super.onParserXml(parser, code, desc);
        // An empty or missing code is not reported here, just as the base class treats an empty
        // code as success.
        if (!TextUtils.isEmpty(code) && !"1".equals(code)) {

            Message msg = Message.obtain();
            msg.what = Constants.MSG_EXCEPTION;
            msg.obj = desc;
            getHandler().sendMessage(msg);
        }
    }
}
