/*
 * Reads a compiled XML resource on a worker thread and turns each "parent" element into a
 * CityInfoData with a name, an id and a "lat,lng" string. The list reaches the handler only after
 * the whole document has been parsed. On a parse or read error the stack trace is printed and no
 * message is sent, and insertData calls made before the error are not undone here. The resource
 * parser is closed in the finally block on every path.
 */
package com.ralbemex.net;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;

import com.ralbemex.data.CityInfoData;
import com.ralbemex.database.CityListControl;
import com.ralbemex.utils.Constants;
import com.jaldedor.credit.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the bundled cityinfo XML resource. It inserts each city into CityListControl as it is
 * read, then posts the whole list with what MSG_SUCCESS.
 */
public class GetCityinfoThread extends Thread {
    private static final String TAG = "GetCityinfoThread";
    private static final boolean DEBUG = false;
    private Context mContext;
    private Handler mHandler;
    private CityListControl mCityListControl;

    public GetCityinfoThread(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // The CityListControl instance is fetched once, on the thread that creates this object,
        // and then used from run().
        mCityListControl = CityListControl.getInstance(mContext);
    }

    @Override
    public void run() {
        super.run();
        ArrayList<CityInfoData> cilist = new ArrayList<CityInfoData>();
        XmlResourceParser xrp = mContext.getResources().getXml(R.xml.cityinfo);

        CityInfoData cinfo = null;
        try {
            int event = xrp.getEventType();
            while (event != XmlResourceParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        String rowheader = xrp.getName();
                        if ("parent".equals(rowheader)) {
                            cinfo = new CityInfoData();
                            String cname = xrp.getAttributeValue(null, "careaname");
                            String cid = xrp.getAttributeValue(null, "iareaid");
                            String lat = xrp.getAttributeValue(null, "clat");
                            String lng = xrp.getAttributeValue(null, "clng");
                            cinfo.setCityName(cname);
                            cinfo.setCityId(cid);
                            // Joins the coordinates with a comma, so clat "39.9" and clng "116.4"
                            // give "39.9,116.4". A missing attribute becomes the text "null"
                            // through string concatenation.
                            cinfo.setCityGps(lat + (",") + lng);
                            cilist.add(cinfo);
                            // Each city is inserted as soon as it is read, row by row, well before
                            // the full list is posted.
                            mCityListControl.insertData(cinfo);
                        }
                        break;
                }
                event = xrp.next();
            }

            Message msg = mHandler.obtainMessage();
            msg.what = Constants.MSG_SUCCESS;
            msg.obj = cilist;
            // The list is handed to the handler by reference and is handled on the handler's
            // thread.
            mHandler.sendMessage(msg);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
    }

}
