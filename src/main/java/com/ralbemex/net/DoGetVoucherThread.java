/*
 * Fetches one page of a mixed voucher list and reports it to a UI Handler. The form body carries
 * the city, an optional "lat,lng" position, the bank id, the sort type and the page fields.
 * onParserXml reports a failing code as MSG_EXCEPTION. Otherwise it sends MSG_PAGE_SPLT for each
 * pageinfo tag and collects both rows and row tags into one VoucherData list in document order. It
 * sends that list once as MSG_UPDATE_DATA. The type field, "1" or "2", tells the two kinds of
 * entry apart.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class DoGetVoucherThread extends GetGoDataThread {
    private static final boolean DEBUG = false;
    private static final String TAG = "DoGetVoucherThread";
    /**
     * Request values kept as strings. mFilterType is sent as sorttype, and mGps is split only when
     * it contains a comma.
     */
    private String mCityCode,mGps,mFilterType,mBankId,mCurrentPage,mPs;

	public DoGetVoucherThread(Context context, Handler handler,String urlpath,String citycode,String gps,String filtertype,String bankid,String pn,String ps) {
		super(context, handler, urlpath);
		mCityCode=citycode;
		mGps=gps;
		mFilterType=filtertype;
		mBankId=bankid;
		mCurrentPage=pn;
		mPs=ps;
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        ArrayList<NameValuePair> list = getPostDataList();
        list.add(new BasicNameValuePair("cityId", mCityCode));
        // For example, "31.2,121.4" sends userLat=31.2 and userLot=121.4. Without a comma both
        // fields are left out.
        if(!TextUtils.isEmpty(mGps)&&mGps.contains(",")){
        	String[] latLng=mGps.split(",");
        	list.add(new BasicNameValuePair("userLat",latLng[0]));
        	list.add(new BasicNameValuePair("userLot",latLng[1]));
        }
        // These two are always added, even when null or empty.
        list.add(new BasicNameValuePair("bankid", mBankId));
        list.add(new BasicNameValuePair("sorttype", mFilterType));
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
            VoucherData vdata=null;
            ArrayList<VoucherData> vouchers = new ArrayList<VoucherData>();
            while (XmlPullParser.END_DOCUMENT != type) {
                String typeName = parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // This is sent as soon as its tag is met, ahead of the final list.
                        if ("pageinfo".equals(typeName)) {
                            RecordCount pData=new RecordCount();
                            int tp=0,pn=0;
                            // Any failure leaves both tp and pn at 0. For example, tp="3" with pn
                            // missing resets tp to 0 in the catch.
                            try {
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
                        }else if("rows".equals(typeName)){
                            // A rows tag becomes a type "1" entry. Its id comes from itopicid, and
                            // it carries no shop name, bank or distance.
                            vdata=new VoucherData();
                            vdata.setType("1");
                            vdata.setTitle(parser.getAttributeValue(null, "ctitle"));
                            vdata.setSubTitle(parser.getAttributeValue(null, "csubtitle"));
                            vdata.setImage(parser.getAttributeValue(null, "cpicurl"));
                            vdata.setId(parser.getAttributeValue(null, "itopicid"));
                            vdata.setLookNum(parser.getAttributeValue(null, "iclickcount"));
                            vouchers.add(vdata);
                        }else if ("row".equals(typeName)) {
                            // A row tag becomes a type "2" entry. Its title comes from cslogan,
                            // its image from cpicurl2 and its id from istoreid, so ids of the two
                            // types come from different attributes.
                            vdata=new VoucherData();
                            vdata.setType("2");
                            vdata.setTitle(parser.getAttributeValue(null, "cslogan"));
                            vdata.setShopName(parser.getAttributeValue(null,"cname"));
                            vdata.setImage(parser.getAttributeValue(null, "cpicurl2"));
                            vdata.setId(parser.getAttributeValue(null,"istoreid"));
                            vdata.setRaiseNum(parser.getAttributeValue(null, "ipraisetimes"));
                            vdata.setBankId(parser.getAttributeValue(null, "bankid"));
                            vdata.setDistance(parser.getAttributeValue(null, "distance"));
                            vouchers.add(vdata);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                type = parser.next();
            }
            // This is sent even when empty, so the handler always receives a list after a
            // non-failing reply.
            Message msg=Message.obtain();
            msg.obj=vouchers;
            msg.what=Constants.MSG_UPDATE_DATA;
            getHandler().sendMessage(msg);
        }
	}
}
