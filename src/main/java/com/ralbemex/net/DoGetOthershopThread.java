/*
 * Fetches a paged list of shops and hands the result to a UI Handler. constructEntity takes the
 * parent's POST pairs, adds the city, bid, page and page-size fields, and encodes them as a UTF-8
 * form body. onParserXml reads the reply. A failing code yields a single MSG_EXCEPTION message.
 * Otherwise the parser walks the XML, sends a MSG_PAGE_SPLT for each count tag, and ends with one
 * MSG_UPDATE_DATA that carries every row as a ShopInfoData.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.RecordCount;
import com.ralbemex.data.ShopInfoData;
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

public class DoGetOthershopThread extends GetGoDataThread {
    private static final boolean DEBUG = false;
    private static final String TAG = "DoGetOthershopThread";
    /**
     * Raw request values, sent exactly as the caller gave them; mCurrentPage and mPs become the pn
     * and ps form fields.
     */
    private String mCityCode,mBid,mCurrentPage,mPs;

	public DoGetOthershopThread(Context context, Handler handler, String urlpath,String citycode,String bid,String pn,String ps) {
		super(context, handler, urlpath);
		this.mCityCode = citycode;
		this.mBid=bid;
		mCurrentPage=pn;
		mPs=ps;
	}

	@Override
	protected HttpEntity constructEntity() throws UnsupportedEncodingException {
        // The four fields are appended to the parent's list, so they come after any pairs it
        // already holds.
        ArrayList<NameValuePair> list = getPostDataList();
        list.add(new BasicNameValuePair("icityid", mCityCode));
        list.add(new BasicNameValuePair("ibusinessid", mBid));
        list.add(new BasicNameValuePair("pn", mCurrentPage));
        list.add(new BasicNameValuePair("ps", mPs));
		return new UrlEncodedFormEntity(list, "UTF-8");
	}

	protected void onParserXml(XmlPullParser parser,String code,String desc) throws XmlPullParserException, IOException {
        super.onParserXml(parser, code, desc);
        // A null or empty code counts as success. Only a non-empty code other than "1" sends desc
        // as MSG_EXCEPTION and skips parsing.
        if(!TextUtils.isEmpty(code)&&!"1".equals(code)){
            //请求失败
            Message msg=Message.obtain();
            msg.what=Constants.MSG_EXCEPTION;
            msg.obj=desc;
            getHandler().sendMessage(msg);
        }else {
            int type = parser.getEventType();
            ArrayList<ShopInfoData> shops = new ArrayList<ShopInfoData>();
            // Parsing starts from the parser's current event and runs to END_DOCUMENT. Only start
            // tags are acted on.
            while (XmlPullParser.END_DOCUMENT != type) {
                String typeName = parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("count".equals(typeName)) {
                            RecordCount pData=new RecordCount();
                            int tp=0,pn=0;
                            // Any parse failure leaves both values at 0. For example, tp="5" with
                            // pn="" parses tp as 5, throws on pn, and the catch resets tp to 0. A
                            // missing attribute gives null, which also throws.
                            try {
                                tp = Integer.valueOf(parser.getAttributeValue(null, "tp"));
                                pn = Integer.valueOf(parser.getAttributeValue(null, "pn"));
                            } catch (Exception e) {
                                tp = 0;
                            }
                            pData.setTp(tp);
                            pData.setPn(pn);
                            // This is sent at once, so on this handler the MSG_PAGE_SPLT count arrives
                            // before the MSG_UPDATE_DATA list.
                            Message msg=getHandler().obtainMessage();
                            msg.what=Constants.MSG_PAGE_SPLT;
                            msg.obj=pData;
                            getHandler().sendMessage(msg);
                        }  else if("row".equals(typeName)){
                            // Each row tag becomes one ShopInfoData. Absent attributes are stored
                            // as null, because getAttributeValue returns null for them.
                            ShopInfoData data=new ShopInfoData();
                            data.setName(parser.getAttributeValue(null,"cstorename"));
                            data.setAddress(parser.getAttributeValue(null,"caddress"));
                            data.setPhoneNum(parser.getAttributeValue(null,"ctel"));
                            data.setLat(parser.getAttributeValue(null,"clat"));
                            data.setLng(parser.getAttributeValue(null,"clng"));
                            shops.add(data);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                type = parser.next();
            }
            // This is sent even when no row was seen, so an empty result still arrives as an empty
            // list.
            Message msg=Message.obtain();
            msg.obj=shops;
            msg.what=Constants.MSG_UPDATE_DATA;
            getHandler().sendMessage(msg);
        }
	}
}
