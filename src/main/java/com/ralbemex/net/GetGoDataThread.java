/*
 * Base class for POST requests that send URL-encoded form fields and read an XML reply. The
 * constructor builds a default field list from Config: app version, source, token and appId when
 * present, and mtype "1". constructEntity() then appends the caller's non-empty parameters to that
 * list. onRequestSuccess() handles only the first start tag. For "Resp" it checks the code through
 * onCodeDeal(), which can post a re-login message, and it stores a new token after a register or
 * login request. It then hands the parser to onParserXml(), the hook that subclasses override.
 * Exceptions and bad statuses first try doRequestAgain() from AbstractThread, and only then post
 * MSG_EXCEPTION.
 */
package com.ralbemex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGoDataThread extends AbstractThread {
    private static final String TAG = "GetGoDataThread";
    private static final boolean DEBUG = false;
    /**
     * SharedPreferences file opened in the constructor and exposed through getSp().
     */
    private static final String PREFS_NAME = "Userinfo";
    private static final String NEEDREADSHOUZHI = "needreadshouzhi";
    protected Config mConfig;
    private SharedPreferences mSharedPreferences;
    /**
     * Package-visible and returned as-is by getPostDataList(), so a subclass that adds to it
     * changes this instance's request body.
     */
    ArrayList<NameValuePair> mPostDataList = new ArrayList<NameValuePair>();
    /**
     * Filled only by the four-argument constructor. Otherwise it stays empty, and the base
     * constructEntity() then returns null.
     */
    private HashMap<String, String> mRequestParameters = new HashMap<String, String>();
    /**
     * When false, constructEntity() sends only the caller's parameters, without the default fields
     * from initDefaultPostData().
     */
    private boolean needAccessToken = true;

    public GetGoDataThread(Context context, Handler handler, String url) {
        super(context, handler, "POST", url);
        mConfig = Config.getInstance(context);
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // Must run after mConfig is set, because it reads source, token and appId from it.
        initDefaultPostData();
    }

    public GetGoDataThread(Context context, Handler handler, String url,
                           HashMap<String, String> requestdata) {
        this(context, handler, url);
        // The map is copied, so later changes to requestdata do not affect this request.
        mRequestParameters.clear();
        mRequestParameters.putAll(requestdata);
    }

    public Config getConfig() {
        return mConfig;
    }

    public SharedPreferences getSp() {
        return mSharedPreferences;
    }

    private void initDefaultPostData() {
        // Turns the version code into a string, so 12 becomes "12".
        String verCode = "" + Utility.getVersionCode(getContext());
        String source = mConfig.getSource();
        String token = mConfig.getToken();
        String appid = mConfig.getAppId();
        mPostDataList.add(new BasicNameValuePair("appVersion", verCode));
        mPostDataList.add(new BasicNameValuePair("source", source));
        // token and appId are added only when not empty, while source is added even when it is
        // null.
        if (!TextUtils.isEmpty(token)) {
            mPostDataList.add(new BasicNameValuePair("accessToken", token));
        }
        if (!TextUtils.isEmpty(appid)) {
            mPostDataList.add(new BasicNameValuePair("appId", appid));
        }
        mPostDataList.add(new BasicNameValuePair("mtype", "1"));
    }

    public ArrayList<NameValuePair> getPostDataList() {
        return mPostDataList;
    }

    @Override
    protected void onException(String exceptionName, Exception e) {
        // A message is posted only when doRequestAgain() returns false. When a retry starts,
        // nothing is sent here.
        if (!doRequestAgain()) {
            Message msg = Message.obtain();
            // Only ConnectTimeoutException, matched by its simple name, gets the timeout text. Any
            // other exception gets the generic text with its name appended, for example
            // ",errMsg:SocketException".
            if (!TextUtils.isEmpty(exceptionName) && "ConnectTimeoutException".equals(exceptionName)) {
                msg.obj = getContext().getString(R.string.access_time_out);
            } else {
                msg.obj = getContext().getString(R.string.friendly_error_toast) + ",errMsg:" + exceptionName;
            }
            msg.what = Constants.MSG_EXCEPTION;
            getHandler().sendMessage(msg);
        }
    }

    @Override
    protected void onRequestFail(int statusCode) {
        if (!doRequestAgain()) {
            Message msg = Message.obtain();
            msg.what = Constants.MSG_EXCEPTION;
            // Appends the status code, so status 500 gives the generic text followed by
            // ",errorcode:500".
            msg.obj = getContext().getString(R.string.friendly_error_toast) + ",errorcode:" + statusCode;
            getHandler().sendMessage(msg);
        }
    }

    @Override
    protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        HttpEntity httpEntity = null;
        // An empty parameter map gives a null entity, even though default fields exist.
        if (!mRequestParameters.isEmpty()) {
            List<NameValuePair> params = null;
            if (needAccessToken) {
                // This is the same list that getPostDataList() returns, so the caller's parameters
                // are appended to mPostDataList itself.
                params = getPostDataList();
            } else {
                params = new ArrayList<NameValuePair>();
            }
            Iterator<Map.Entry<String, String>> iterator = mRequestParameters
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty value are left out rather than sent as empty
                // fields.
                if (!TextUtils.isEmpty(value)) {
                    params.add(new BasicNameValuePair(key, value));
                }
            }
            httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
        }
        return httpEntity;
    }

    protected String getValueOfParameter(String paramkey) {
        // Returns null for a key that was not passed in.
        return mRequestParameters.get(paramkey);
    }

    public void setNeedAccessToken(boolean needAccessToken) {
        // Only takes effect if called before constructEntity() runs.
        this.needAccessToken = needAccessToken;
    }

    @Override
    protected void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        XmlPullParser mParser = mFactory.newPullParser();
        mParser.setInput(inputStream, HTTP.UTF_8);
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only the first start tag is examined. After it is handled the method returns, and
            // the rest of the document is left to onParserXml().
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = mParser.getName();
                if (nodeName.equals("Resp")) {
                    String code = mParser.getAttributeValue(null, "code");
                    String desc = mParser.getAttributeValue(null, "desc");
                    // The error path needs three things: a non-empty code, a code other than "1",
                    // and onCodeDeal() returning -1. For an empty code or "1", onCodeDeal() runs
                    // in the else branch instead, so it runs once either way.
                    if (!TextUtils.isEmpty(code) && !"1".equals(code)
                            && (-1 == onCodeDeal(code, desc))) {
                        Message msg = Message.obtain();
                        msg.what = Constants.MSG_EXCEPTION;
                        msg.obj = desc;
                        // arg1 gets the code as an int only when the code is digits with an
                        // optional leading minus, so "-3" gives -3. Otherwise arg1 stays 0.
                        if (Pattern.matches("[-][0-9]+", code)
                                || Pattern.matches("[0-9]+", code)) {
                            msg.arg1 = Integer.parseInt(code);
                        }
                        getHandler().sendMessage(msg);
                    } else {
                        // After a register or login request, the accessToken and appId attributes
                        // of Resp are saved to Config.
                        if ((!TextUtils.isEmpty(getUrl()) && getUrl().equals(
                                mConfig.getRegisterUrl()))
                                || getUrl().equals(mConfig.getLoginUrl())) {
                            String accessToken = mParser.getAttributeValue(null,
                                    "accessToken");
                            String appId = mParser.getAttributeValue(null,
                                    "appId");
                            mConfig.setToken(accessToken, appId);
                        }
                        // Both branches call onParserXml() in the same way. This call to
                        // onCodeDeal() matters only for the messages it sends, and is made only when
                        // the condition above skipped it.
                        if ((TextUtils.isEmpty(code) || "1".equals(code)) && 0 == onCodeDeal(code, desc)) {
                            onParserXml(mParser, code, desc);
                        } else {
                            onParserXml(mParser, code, desc);
                        }
                    }
                } else if ("xml".equals(nodeName)) {
                    // A root named "xml" and any other root both go straight to onParserXml() with
                    // no code and no desc.
                    onParserXml(mParser, null, null);
                } else {
                    onParserXml(mParser, null, null);
                }
                return;
            }
            eventType = mParser.next();
        }
    }

    /**
     * Does nothing by default. Subclasses override it to read the rest of the document, and the
     * parser is still on the root start tag when it is called.
     */
    protected void onParserXml(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {

    }

    // Returns 0 for an ordinary numeric code, -1 for a non-numeric code or one that requires logging in again.
    private int onCodeDeal(String code, String desc) {
        // A code is numeric when it is digits with an optional leading minus, such as "42" or
        // "-1". null and "" are not numeric, so they fall through to the -1 at the end.
        boolean iscode = code != null && (Pattern.matches("[-][0-9]+", code)
                || Pattern.matches("[0-9]+", code));
        // This check does not depend on the code. A matching desc posts LOGIN_TOKEN_NEED_REGET
        // even when the code later returns 0, and a matching login-state code can post it a second
        // time.
        if (!TextUtils.isEmpty(desc) && desc.equals("用户未登录")) {
            Message msg = Message.obtain();
            msg.what = Constants.LOGIN_TOKEN_NEED_REGET;
            msg.obj = getContext().getString(R.string.login_again);
            getHandler().sendMessage(msg);
        }
        if (iscode) {
            // A digit string beyond int range makes Integer.valueOf throw NumberFormatException.
            int codex = Integer.valueOf(code);
            switch (codex) {
                case Constants.LOGIN_TOKEN_LOGOUT:
                case Constants.LOGIN_TOKEN_OUTOFDATE:
                case Constants.LOGIN_TOKEN_PWD_MODIFY:
                case Constants.LOGIN_TOKEN_ACCOUNT_FORBIDDEN:
                case Constants.LOGIN_TOKEN_NOT_FOUND:
                case Constants.LOGIN_TOKEN_ERROR:
                case Constants.LOGIN_TOKEN_NOT_IDENTIFY:
                // Any of these login-state codes posts LOGIN_TOKEN_NEED_REGET, using desc when it
                // is present, and returns -1.
                case Constants.LOGIN_UN_LOGIN: {
                    Message msg = Message.obtain();
                    msg.what = Constants.LOGIN_TOKEN_NEED_REGET;
                    if (!TextUtils.isEmpty(desc)) {
                        msg.obj = desc;
                    } else {
                        msg.obj = getContext().getString(R.string.friendly_error_toast);
                    }
                    getHandler().sendMessage(msg);
                    return -1;
                }
                default:
                    // Any other numeric code, including "1", returns 0.
                    return 0;
            }

        }
        return -1;
    }

    @Override
    protected String getUrl() {
        // mUrl is inherited from AbstractThread.
        return mUrl;
    }


}
