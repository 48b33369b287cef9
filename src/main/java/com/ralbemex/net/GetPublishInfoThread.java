/*
 * Fetches one page of published items and reports every outcome to the handler with bare what
 * numbers chosen by the "pn" request parameter. Page "1" uses 1 for the item list and 2 for
 * failures, and any other page uses 3 and 4. A "count" element is posted with what 5 as a
 * RecordCount. Items are collected between the "nodes" start and end tags and sent when "nodes"
 * closes. None of the overridden failure paths goes through the base class retry.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetPublishInfoThread extends GetGoDataThread {

    /**
     * Read once in the constructor. It is null when no "pn" was passed, and null selects the what
     * values for later pages.
     */
    private String mPageNum;

    public GetPublishInfoThread(Context context, Handler handler, String url, HashMap<String, String> requestdata) {
        super(context, handler, url, requestdata);
        // Must come after super(), because that is where the request map is copied.
        mPageNum = getValueOfParameter("pn");
    }

    @Override
    protected void onException(String exceptionName, Exception e) {
        Message msg = getHandler().obtainMessage();
        // Only the exact string "1" counts as the first page, so "01" and null do not.
        if ("1".equals(mPageNum)) {
            msg.what = 2;
        } else {
            msg.what = 4;
        }
        msg.obj = "请求异常";
        msg.sendToTarget();
    }

    @Override
    protected void onRequestFail(int statusCode) {
        Message msg = getHandler().obtainMessage();
        if ("1".equals(mPageNum)) {
            msg.what = 2;
        } else {
            msg.what = 4;
        }
        msg.obj = "请求失败";
        msg.sendToTarget();
    }

    @Override
    protected void onRequestSuccess(InputStream inputStream)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        XmlPullParser mParser = mFactory.newPullParser();
        mParser.setInput(inputStream, HTTP.UTF_8);
        int eventType = mParser.getEventType();
        List<PublishInfo> infoList = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = mParser.getName();
                    if ("Resp".equals(nodeName)) {
                        String code = mParser.getAttributeValue(null, "code");
                        String desc = mParser.getAttributeValue(null, "desc");

                        // A missing code also fails this test. Parsing then ends with the desc
                        // posted under 2 or 4.
                        if (!"1".equals(code)) {
                            Message msg = getHandler().obtainMessage();
                            if ("1".equals(mPageNum)) {
                                msg.what = 2;
                            } else {
                                msg.what = 4;
                            }
                            msg.obj = desc;
                            msg.sendToTarget();
                            return;
                        }
                    } else if ("nodes".equals(nodeName)) {
                        // A new list is created for each "nodes" element, so each closing "nodes"
                        // delivers only its own items.
                        infoList = new ArrayList<PublishInfo>();
                    } else if ("node".equals(nodeName)) {
                        String contactId = mParser.getAttributeValue(null, "contactId");
                        String title = mParser.getAttributeValue(null, "title");
                        String content = mParser.getAttributeValue(null, "content");
                        String picUrl = mParser.getAttributeValue(null, "picUrl");
                        String destUrl = mParser.getAttributeValue(null, "accessUrl");
                        String viewcount = mParser.getAttributeValue(null, "views");
                        // accessUrl is stored as the destination URL and views as the view count,
                        // which is kept as text.
                        PublishInfo prod = new PublishInfo();
                        prod.setId(contactId);
                        prod.setTitle(title);
                        prod.setContent(content);
                        prod.setPicUrl(picUrl);
                        prod.setDestUrl(destUrl);
                        prod.setViewcount(viewcount);
                        infoList.add(prod);
                    } else if ("count".equals(nodeName)) {
                        String netpageCount = mParser.getAttributeValue(null, "tp");
                        String total = mParser.getAttributeValue(null, "rc");
                        String pn = mParser.getAttributeValue(null, "pn");
                        String ps = mParser.getAttributeValue(null, "ps");
                        RecordCount recordCount = new RecordCount();
                        // All four count attributes go through Integer.valueOf, so a missing or
                        // non-numeric one throws NumberFormatException out of this method. tp goes
                        // to setTp and rc to setTr.
                        recordCount.setPn(Integer.valueOf(pn));
                        recordCount.setPs(Integer.valueOf(ps));
                        recordCount.setTp(Integer.valueOf(netpageCount));
                        recordCount.setTr(Integer.valueOf(total));
                        Message msg = getHandler().obtainMessage();
                        msg.what = 5;
                        msg.obj = recordCount;
                        // The count is posted as soon as its tag is read, whether or not the item
                        // list has been sent yet.
                        msg.sendToTarget();
                    }

                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = mParser.getName();
                    if ("nodes".equals(endTagName)) {
                        Message msg = getHandler().obtainMessage();
                        if ("1".equals(mPageNum)) {
                            msg.what = 1;
                        } else {
                            msg.what = 3;
                        }
                        // The list is empty when "nodes" has no children, and it is handed to the
                        // handler by reference.
                        msg.obj = infoList;
                        msg.sendToTarget();
                    }

                    break;
            }
            eventType = mParser.next();
        }
    }
}
