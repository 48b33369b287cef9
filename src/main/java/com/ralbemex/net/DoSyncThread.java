/*
 * Parses a sync reply with a pull parser. It joins the "bank" ids into one string with "#" between
 * them and turns each "row" element into a POIResultData in a list. Nothing is stored until the
 * closing "Resp" tag. At that point the joined bank string goes to Config, and the list, if it is
 * not empty, goes to CollectControl.syncData. A "Resp" code other than "1" posts its desc and
 * returns before anything is stored. Request building and the HTTP call come from GetGoDataThread,
 * and only the outcome handlers are replaced here.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Syncs the user's bank ids and store list from an XML response. Every failure is reported with
 * what MSG_SYNC_FAIL, and none goes through the base class's doRequestAgain() retry.
 */
public class DoSyncThread extends GetGoDataThread {

    private static final String TAG = "DoSyncThread";
    private static final boolean DEBUG = false;

    /**
     * Passes the request map to the base constructor, which copies it into the form parameters
     * that constructEntity() sends.
     */
    public DoSyncThread(Context context, Handler handler, String url,
                        HashMap<String, String> requestdata) {
        super(context, handler, url, requestdata);
    }

    @Override
    protected void onException(String exceptionName, Exception e) {
        // obtainMessage() binds the message to this handler, so sendToTarget() delivers it there.
        // The exception name and object are not passed on.
        Message msg = getHandler().obtainMessage();
        msg.what = Constants.MSG_SYNC_FAIL;
        msg.obj = "请求异常";
        msg.sendToTarget();
    }

    @Override
    protected void onRequestFail(int statusCode) {
        // The HTTP status code is dropped, and the handler gets only the fixed failure text.
        Message msg = getHandler().obtainMessage();
        msg.what = Constants.MSG_SYNC_FAIL;
        msg.obj = "请求失败";
        msg.sendToTarget();
    }

    @Override
    protected void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        XmlPullParser mParser = mFactory.newPullParser();
        mParser.setInput(inputStream, HTTP.UTF_8);
        int eventType = mParser.getEventType();
        // Bank ids build up here with a trailing "#". For example, ids "3" then "7" give "3#7#".
        StringBuilder bankbuilder = new StringBuilder();
        List<POIResultData> clist = new ArrayList();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = mParser.getName();
                    if ("Resp".equals(nodeName)) {
                        String code = mParser.getAttributeValue(null, "code");
                        String desc = mParser.getAttributeValue(null, "desc");
                        // A missing code attribute gives null, which also fails this test, so a
                        // Resp without a code is handled as a failure.
                        if (!"1".equals(code)) {
                            Message msg = getHandler().obtainMessage();
                            msg.what = Constants.MSG_SYNC_FAIL;
                            msg.obj = desc;
                            msg.sendToTarget();
                            return;
                        }
                    } else if ("bank".equals(nodeName)) {
                        String banks = mParser.getAttributeValue(null, "ibankid");
                        // Empty or missing ibankid attributes are skipped, so no empty segment
                        // appears between separators.
                        if (!TextUtils.isEmpty(banks)) {
                            bankbuilder.append(banks);
                            bankbuilder.append("#");
                        }
                    } else if ("row".equals(nodeName)) {
                        String storeId = mParser.getAttributeValue(null, "istoreid");
                        String name = mParser.getAttributeValue(null, "cstorename");
                        String logo = mParser.getAttributeValue(null, "clogo");
                        String bankList = mParser.getAttributeValue(null, "bankid");
                        String cheap = mParser.getAttributeValue(null, "cheap");
                        String cheaptype = mParser.getAttributeValue(null, "cheaptype");
                        // Attributes missing from the row stay null in the data object. cheap is
                        // stored as the title and cheaptype as the sale type.
                        POIResultData data = new POIResultData();
                        data.setStoreId(storeId);
                        data.setName(name);
                        data.setLogo(logo);
                        data.setBankList(bankList);
                        data.setTitle(cheap);
                        data.setSaleType(cheaptype);

                        clist.add(data);
                    }

                    break;

                case XmlPullParser.END_TAG:

                    String endTagName = mParser.getName();
                    if ("Resp".equals(endTagName)) {
                        String banks = bankbuilder.toString();
                        // If no bank id was read, the builder is empty and Config is not touched.
                        // Otherwise the last "#" is cut off, so "3#7#" becomes "3#7".
                        if (banks != null && banks.endsWith("#")) {
                            banks = banks.substring(0, banks.lastIndexOf("#"));
                            Config.getInstance(getContext()).setUserFocusBank(banks);
                        }

                        // With no rows, syncData is not called at all.
                        if (clist.size() > 0) {
                            CollectControl.getInstance(getContext()).syncData(clist);
                        }

                    }

                    break;
            }
            eventType = mParser.next();
        }
    }
}
