/*
 * Fetches one page of stores for a topic and reports it to a UI Handler. The form body carries the
 * city, the topic id, the page fields and, when a "lat,lng" string is given, the user's position.
 * onParserXml reports a failing code as MSG_EXCEPTION. Otherwise it sends MSG_PAGE_SPLT for each
 * pageinfo tag and MSG_TOPIC_INFO for each rows tag as they are met. It finishes with one
 * MSG_UPDATE_DATA holding every row as a POIResultData. All messages go to the same handler in
 * document order.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.POIResultData;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.VoucherData;
import com.ralbemex.utils.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoGetTopicThread extends GetGoDataThread {
    private static final boolean DEBUG = false;
    private static final String TAG = "DoGetTopicThread";
    /**
     * Request values kept as strings. mGps is expected as "lat,lng" and is split only when it
     * contains a comma.
     */
    private String mCityCode,mCurrentPage,mPs,mTopicId,mGps;

	public DoGetTopicThread(Context context, Handler handler, String urlpath,String citycode,String gps,String topicid,String pn,String ps) {
		super(context, handler, urlpath);
		this.mCityCode = citycode;
		mGps=gps;
		mCurrentPage=pn;
		mPs=ps;
		mTopicId=topicid;
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> list = getPostDataList();
        list.add(new BasicNameValuePair("cityId", mCityCode));
        list.add(new BasicNameValuePair("topicId", mTopicId));
        // For example, "31.2,121.4" sends userLat=31.2 and userLot=121.4. A value with no comma
        // sends neither field, and any pieces after the second are ignored.
        if(!TextUtils.isEmpty(mGps)&&mGps.contains(",")){
        	String[] latLng=mGps.split(",");
        	list.add(new BasicNameValuePair("userLat",latLng[0]));
        	list.add(new BasicNameValuePair("userLot",latLng[1]));
        }
        list.add(new BasicNameValuePair("pn", mCurrentPage));
        list.add(new BasicNameValuePair("ps", mPs));
		return new UrlEncodedFormEntity(list, "UTF-8");
	}

	protected void onParserXml(XmlPullParser parser,String code,String desc) throws XmlPullParserException, IOException {
        super.onParserXml(parser, code, desc);
        // A null or empty code counts as success. Only a non-empty code other than "1" sends desc
        // as MSG_EXCEPTION.
        if(!TextUtils.isEmpty(code)&&!"1".equals(code)){
            //请求失败
            Message msg=Message.obtain();
            msg.what=Constants.MSG_EXCEPTION;
            msg.obj=desc;
            getHandler().sendMessage(msg);
        }else {
            int type = parser.getEventType();
            ArrayList<POIResultData> stores = new ArrayList<POIResultData>();
            // This holds only the most recent rows tag. Its value is read nowhere else after the
            // message is sent.
            VoucherData vdata=null;
            while (XmlPullParser.END_DOCUMENT != type) {
                String typeName = parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Page info is sent as soon as its tag is met, so it reaches the handler
                        // ahead of the final store list.
                        if ("pageinfo".equals(typeName)) {
                            RecordCount pData=new RecordCount();
                            int tp=0,pn=0;
                            try {
                                // Any failure here leaves both tp and pn at 0. If tp parses but pn
                                // throws, the catch still resets tp to 0.
                                tp = Integer.valueOf(parser.getAttributeValue(null, "tp"));
                                pn = Integer.valueOf(parser.getAttributeValue(null, "pn"));
                            } catch (Exception e) {
                                tp = 0;
                            }
                            pData.setTp(tp);
                            pData.setPn(pn);
                            Message msg=getHandler().obtainMessage();
                            msg.what=Constants.MSG_PAGE_SPLT;
                            msg.obj=pData;
                            getHandler().sendMessage(msg);
                        } else if ("rows".equals(typeName)) {
    						// This is not added to the list. Every rows tag sends its own MSG_TOPIC_INFO
    						// message immediately, ahead of the list.
    						vdata=new VoucherData();
    						vdata.setTitle(parser.getAttributeValue(null, "ctitle"));
    						vdata.setSubTitle(parser.getAttributeValue(null, "csubtitle"));
    						vdata.setImage(parser.getAttributeValue(null, "cpicurl"));
    						vdata.setId(parser.getAttributeValue(null, "itopicid"));
    						vdata.setLookNum(parser.getAttributeValue(null, "iclickcount"));
    						vdata.setIntro(parser.getAttributeValue(null, "ccontent"));
    						Message msg=Message.obtain();
    						msg.obj=vdata;
    						msg.what=Constants.MSG_TOPIC_INFO;
    						getHandler().sendMessage(msg);
        	            } else if ("row".equals(typeName)) {
            				// Each row tag becomes one POIResultData appended in document order.
            				// Missing attributes are stored as null.
            				POIResultData data=new POIResultData();
            				data.setStoreId(parser.getAttributeValue(null, "istoreid"));
            				data.setName(parser.getAttributeValue(null, "cname"));
                            data.setLogo(parser.getAttributeValue(null,"clogo"));
            				data.setDistance(parser.getAttributeValue(null, "distance"));
            				data.setBankList(parser.getAttributeValue(null, "bankids"));
            				data.setTitle(parser.getAttributeValue(null, "cheaptitle"));
            				data.setSaleType(parser.getAttributeValue(null, "ccheaptype"));
    						data.setSaleLevel(parser.getAttributeValue(null, "salelevel"));
            				stores.add(data);
        	            }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                type = parser.next();
            }
            // This is sent even when no row tag appeared, so the handler gets an empty list rather
            // than nothing.
            Message msg=Message.obtain();
            msg.obj=stores;
            msg.what=Constants.MSG_UPDATE_DATA;
            getHandler().sendMessage(msg);
        }
	}
}
