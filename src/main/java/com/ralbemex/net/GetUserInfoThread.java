/*
 * Sends only the default form fields and reads a profile reply. The reply has a "Resp" check, an
 * "info" element, and "banks" and "businesses" sections whose "row" children are read according to
 * the most recent section tag. Bank ids are joined with "#" and written to Config on end tags once
 * a banks section has started. Failures of the request itself use the base class handling,
 * including its retry.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches the user's profile. The what MSG_SUCCESS message carries a nickname/phone/avatarurl map, and
 * the bank ids are saved to Config.
 */
public class GetUserInfoThread extends GetGoDataThread {

    /**
     * Compared against tag names. mType holds whichever of the two section tags was seen last and
     * decides how a "row" is read.
     */
    private String TYPE_BANK = "banks";
    private String TYPE_BUSINESS = "businesses";
    /**
     * Stays null until a "banks" tag is seen, and that null check controls the Config write in
     * END_TAG.
     */
    private List<String> mBankIds;
    private List<String> mBusinessIds;
    private String mType;

    public GetUserInfoThread(Context context, Handler handler, String url) {
        super(context, handler, url);
    }

    @Override
    protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        // Builds the body from the default field list alone, so unlike the base method it never
        // returns null.
        return new UrlEncodedFormEntity(this.getPostDataList(), HTTP.UTF_8);
    }

    @Override
    protected void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        XmlPullParser mParser = mFactory.newPullParser();
        mParser.setInput(inputStream, HTTP.UTF_8);
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = mParser.getName();
                    if ("Resp".equals(nodeName)) {
                        String code = mParser.getAttributeValue(null, "code");
                        // A code other than "1" posts what MSG_FAIL with desc and stops parsing.
                        if (!"1".equals(code)) {
                            String desc = mParser.getAttributeValue(null, "desc");
                            Message msg = getHandler().obtainMessage();
                            msg.what = Constants.MSG_FAIL;
                            msg.obj = desc;
                            msg.sendToTarget();
                            return;
                        }
                    } else if ("info".equals(nodeName)) {
                        // The map keys differ from the attribute names: cnickid becomes
                        // "nickname", cphone "phone" and ctinyurl "avatarurl". Missing attributes
                        // map to null.
                        String nickname = mParser.getAttributeValue(null,
                                "cnickid");
                        String phone = mParser.getAttributeValue(null, "cphone");
                        String avatarurl = mParser.getAttributeValue(null,
                                "ctinyurl");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("nickname", nickname);
                        map.put("phone", phone);
                        map.put("avatarurl", avatarurl);
                        Message msg = getHandler().obtainMessage();
                        msg.what = Constants.MSG_SUCCESS;
                        msg.obj = map;
                        msg.sendToTarget();
                    } else if (TYPE_BANK.equals(nodeName)) {
                        mType = TYPE_BANK;
                        mBankIds = new ArrayList<>();
                    } else if (TYPE_BUSINESS.equals(nodeName)) {
                        mType = TYPE_BUSINESS;
                        mBusinessIds = new ArrayList<>();
                    } else if ("row".equals(nodeName)) {
                        // A row outside any banks or businesses section, where mType is still
                        // null, is ignored.
                        if (TYPE_BANK.equals(mType)) {
                            String bankid = mParser.getAttributeValue(null,
                                    "ibankid");
                            // A row without ibankid adds null, which the join below writes as the
                            // text "null".
                            mBankIds.add(bankid);
                        } else if (TYPE_BUSINESS.equals(mType)) {
                            String businessId = mParser.getAttributeValue(null,
                                    "ibusinessid");
                            mBusinessIds.add(businessId);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Runs on every end tag once banks has started, not only on the closing
                    // "banks". Config is rewritten each time with the ids gathered so far, and the
                    // last write holds the full list.
                    if (mBankIds != null) {
                        StringBuilder builder = new StringBuilder();
                        for (String bankId : mBankIds) {
                            builder.append(bankId);
                            builder.append("#");
                        }
                        // Removing the last "#" turns ids "3" and "7" into "3#7". With no rows the
                        // builder is empty, endPos is -1, and an empty string is saved.
                        int endPos = builder.lastIndexOf("#");
                        if (endPos != -1) {
                            builder.deleteCharAt(endPos);
                        }
                        String bankids = builder.toString();
                        Config.getInstance(getContext()).setUserFocusBank(bankids);
                    }
                    break;
            }
            eventType = mParser.next();
        }
    }
}
