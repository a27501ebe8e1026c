/*
 * Builds the STOREMANAGE store query and reads the stores in the reply. Params can only be made
 * through queryStores, which fixes the action to ACTION_QUERY. It also picks the search type from
 * whether a store id was given. buildRequest writes type, searchtype, searchid and merchantid.
 * parseResponse passes the reply to the XmlParser with this object; its onStartTag reads the list
 * element through parseStoreList, one parseStore call per group. The stores are returned with the
 * process code and error message.
 */
package com.bralevex.tcbox.client.service.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.StoreInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

public final class StoreManageRequest extends RequestService<StoreManageRequest.Params> {

    /**
     * Only ACTION_QUERY can reach a request, since the only constructor sets it; the other three
     * values are not used in this class.
     */
    public static final int ACTION_ADD = 0x01;
    public static final int ACTION_EDIT = 0x02;
    public static final int ACTION_REMOVE = 0x03;
    public static final int ACTION_QUERY = 0x04;

    public static class Params implements RequestParams
    {
        public final int action;
        /**
         * searchType is not final, so callers can change it after construction, and buildRequest
         * sends whatever it then holds.
         */
        public int searchType;
        public final String merchantId;
        public final String searchId;

        /**
         * Private, so every Params goes through queryStores.
         */
        private Params(String mid, String sid)
        {
            action = ACTION_QUERY;
            merchantId = mid;
            // A missing store id means a search by merchant: mid "M1" with sid null or "" gives
            // searchType 1 and searchId "M1", while sid "S9" gives searchType 2 and searchId "S9".
            if(null == sid || sid.isEmpty())
            {
                searchType = 1;
                searchId = merchantId;
            }
            else
            {
                searchType = 2;
                searchId = sid;
            }
        }

        public static Params queryStores(String mid, String sid)
        {
            return new Params(mid, sid);
        }
    }

    @Override
    public Response<String> buildRequest(Params params, DeviceInfoProvider deviceInfoProvider) {
        XmlBuilder xml = new XmlBuilder();

        // merchantid is always sent, even when searchType 1 already puts the same value in
        // searchid.
        xml.appendTag("type", params.action);
        xml.appendTag("searchtype", params.searchType);
        xml.appendTag("searchid", params.searchId);
        xml.appendTag("merchantid", params.merchantId);

        // The input wrapper and the STOREMANAGE id are added after the four child tags.
        xml.appendParentTag("input", null);
        xml.complete("id=\"STOREMANAGE\"");
        return new Response<String>(xml.toString());
    }

    @Override
    public Response parseResponse(String responseText, Params params, XmlParser xmlParser) {
        // data is cast to a store list unchecked; once onStartTag has run it holds at least an
        // empty list.
        XmlParser.ParseResult result = xmlParser.parse(responseText, this);
        return new Response<StoreInfo>(
                (List<StoreInfo>) result.data,
                new ErrorInfo(result.processCode, result.errorMessage)
        );
    }

    /**
     * -----------------------------------------------------------------------------
     *  							重写--标记解析
     * -----------------------------------------------------------------------------
     */

    @Override
    public boolean onStartTag(XmlReader xml, String namespace, String tag, XmlParser.ParseResult result) throws IOException, XmlPullParserException {
        // Any first start tag seeds an empty list, so a reply without a list element still gives
        // zero stores rather than null.
        if (result.data == null)
        {
            result.data = new ArrayList<StoreInfo>();
        }

        // Only list is read here, returning true after it has been read through; other tags return
        // false.
        if (tag.equals("list"))
        {
            List<StoreInfo> storesList = parseStoreList(xml, namespace);
            if (storesList != null)
            {
                result.data = storesList;
            }
            return true;
        }
        else
        {
            return false;
        }
    }



    /*===================xml解析===================*/

    private List<StoreInfo> parseStoreList(XmlReader xml, String namespace) throws IOException, XmlPullParserException {
        List<StoreInfo> roles = new ArrayList<>();
        XmlPullParser parser = xml.getParser();
        // Throws XmlPullParserException unless the parser is on the list start tag, so this must
        // be called right at that tag.
        parser.require(XmlPullParser.START_TAG, namespace, "list");
        // The loop stops at the first END_TAG, which is the end of list because each group is read
        // up to its own end and other children are skipped whole.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            final String name = parser.getName();
            if (name.equals("group"))
            {
                // One StoreInfo per group, kept in document order.
                roles.add(parseStore(xml, namespace));
            }
            else
            {
                xml.skip(namespace);
            }
        }
        return roles;
    }


    private StoreInfo parseStore(XmlReader xml, String namespace) throws IOException, XmlPullParserException {
        XmlPullParser parser = xml.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "group");

        // Every field is read as raw text with readText, including the GPS values and times; none
        // is parsed into a number or date here.
        StoreInfo store = new StoreInfo();
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            if (name.equals("storeid"))
            {
                store.storeId = xml.readText();
            }
            else if (name.equals("prov"))
            {
                store.province = xml.readText();
            }
            else if (name.equals("city"))
            {
                store.city = xml.readText();
            }
            else if (name.equals("district"))
            {
                store.district = xml.readText();
            }
            else if (name.equals("address"))
            {
                store.address = xml.readText();
            }
            else if (name.equals("gpsjd"))
            {
                store.gpsJd = xml.readText();
            }
            else if (name.equals("gpswd"))
            {
                store.gpsWd = xml.readText();
            }
            else if (name.equals("storename"))
            {
                store.storeName = xml.readText();
            }
            else if (name.equals("branchname"))
            {
                store.branchName = xml.readText();
            }
            else if (name.equals("lxr"))
            {
                store.lxr = xml.readText();
            }
            else if (name.equals("lxdh"))
            {
                store.lxDh = xml.readText();
            }
            else if (name.equals("sjh"))
            {
                store.sjh = xml.readText();
            }
            else if (name.equals("yjlm"))
            {
                store.yjLm = xml.readText();
            }
            else if (name.equals("ejlm"))
            {
                store.ejLm = xml.readText();
            }
            else if (name.equals("sjlm"))
            {
                store.sjLm = xml.readText();
            }
            else if (name.equals("storestatus"))
            {
                store.storeStatus = xml.readText();
            }
            else if (name.equals("yykssj"))
            {
                store.yyKsSj = xml.readText();
            }
            else if (name.equals("yyjssj"))
            {
                store.yyJsSj = xml.readText();
            }
            else if (name.equals("createtime"))
            {
                store.createTime = xml.readText();
            }
            else if (name.equals("tel"))
            {
                store.tel = xml.readText();
            }
            else if (name.equals("jj"))
            {
                store.jj = xml.readText();
            }
            else if (name.equals("tj"))
            {
                store.tj = xml.readText();
            }
            else if (name.equals("tsfw"))
            {
                store.tsFw = xml.readText();
            }
            else if (name.equals("rjxf"))
            {
                store.rjXf = xml.readText();
            }
            else if (name.equals("tpdz1"))
            {
                store.tpDz1 = xml.readText();
            }
            else if (name.equals("tpdz2"))
            {
                store.tpDz2 = xml.readText();
            }
            else if (name.equals("tpdz3"))
            {
                store.tpDz3 = xml.readText();
            }
            else
            {
                // Any tag not listed above is skipped with its content, and its field stays at the
                // StoreInfo default.
                xml.skip(namespace);
            }
        }
        return store;
    }

}
