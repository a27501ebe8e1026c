/*
 * Sends the LOGIN request with a username and device number, and turns the reply into a UserInfo
 * with its list of AppInfo entries. parseResponse hands the reply to XmlParser with this object as
 * the callback, so onStartTag is invoked for start tags and fills the UserInfo stored in
 * ParseResult.data. parseList walks the list element and passes each group element to parseGroup;
 * both read straight from the underlying XmlPullParser. The result's processCode and errorMessage
 * become the ErrorInfo.
 */
package com.bralevex.tcbox.client.service.registry;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.model.AppInfo;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.xml.XmlBuilder;
import com.bralevex.tcbox.taxdevice.xml.XmlParser;
import com.bralevex.tcbox.taxdevice.xml.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LoginRequest extends RequestService<LoginRequest.LoginParams> {

    @Override
    public Response<String> buildRequest(LoginParams params, DeviceInfoProvider provider) {
        XmlBuilder builder = new XmlBuilder();
        builder.appendTag("username", params.userName);
        builder.appendTag("deviceno", params.deviceId);

        builder.appendParentTag("input", null);
        builder.complete("id=\"LOGIN\"");

        return new Response<>(builder.toString());
    }

    @Override
    public Response parseResponse(String response, LoginParams params, XmlParser parser) {
        XmlParser.ParseResult result = parser.parse(response, this);
        // result.data stays null when onStartTag was never invoked, so the Response can carry a
        // null UserInfo.
        return new Response<>((UserInfo) result.data, new ErrorInfo(result.processCode, result.errorMessage));
    }

    @Override
    public boolean onStartTag(XmlReader reader, String namespace, String tag, XmlParser.ParseResult result)
            throws IOException, XmlPullParserException {
        // The UserInfo is created on the first start tag and reused for every later one, so a
        // reply with no known tags still yields an empty UserInfo.
        if (result.data == null) {
            result.data = new UserInfo();
        }

        UserInfo userInfo = (UserInfo) result.data;
        if (tag.equals("token")) {
            userInfo.token = reader.readText();
        } else if (tag.equals("userid")) {
            userInfo.uid = reader.readText();
        } else if (tag.equals("username")) {
            userInfo.account = reader.readText();
        } else if (tag.equals("name")) {
            userInfo.name = reader.readText();
        } else if (tag.equals("phone")) {
            userInfo.phone = reader.readText();
        } else if (tag.equals("lastloginip")) {
            userInfo.lastLoginIp = reader.readText();
        } else if (tag.equals("logincount")) {
            userInfo.loginCount = reader.readInt();
        } else if (tag.equals("lastlogintime")) {
            userInfo.lastLoginTime = reader.readText();
        } else if (tag.equals("createTime")) {
            // This tag is matched with a capital T, unlike the others, and equals is
            // case-sensitive.
            userInfo.createTime = reader.readText();
        } else if (tag.equals("isenable")) {
            userInfo.isEnabled = reader.readTextAsBool();
        } else if (tag.equals("merchantmc")) {
            userInfo.merchantMc = reader.readText();
        } else if (tag.equals("merchantid")) {
            userInfo.merchantId = reader.readText();
        } else if (tag.equals("storeid")) {
            userInfo.storeId = reader.readText();
        } else if (tag.equals("isfirst")) {
            // isfirst becomes a boolean by comparing the integer with 1: a value of 1 sets
            // needChangePwd, while 0 or 2 leave it false.
            userInfo.needChangePwd = reader.readInt() == 1;
        } else if (tag.equals("mobile")) {
            userInfo.mobile = reader.readText();
        } else if (tag.equals("list")) {
            userInfo.appList = parseList(reader, namespace);
        } else {
            // Unknown tags return false, reporting them as not handled here; every matched branch
            // falls through to return true.
            return false;
        }
        return true;
    }

    private List<AppInfo> parseList(XmlReader reader, String namespace) throws IOException, XmlPullParserException {
        List<AppInfo> apps = new ArrayList<>();
        XmlPullParser parser = reader.getParser();
        // require throws XmlPullParserException unless the parser sits on the list start tag in
        // the given namespace, so this must run right after onStartTag sees list.
        parser.require(XmlPullParser.START_TAG, namespace, "list");
        // The loop ends at the first END_TAG that next() returns. That tag is the closing list
        // only because parseGroup, readText and skip each consume their whole child element. Text
        // and other non-start events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("group")) {
                apps.add(parseGroup(reader, namespace));
            } else {
                reader.skip(namespace);
            }
        }
        return apps;
    }

    private AppInfo parseGroup(XmlReader reader, String namespace) throws IOException, XmlPullParserException {
        XmlPullParser parser = reader.getParser();
        parser.require(XmlPullParser.START_TAG, namespace, "group");
        AppInfo info = new AppInfo();

        // Inside a group only appname, appcode and appurl are kept; any other child element is
        // skipped whole, so its end tag does not end this loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("appname")) {
                info.name = reader.readText();
            } else if (name.equals("appcode")) {
                info.code = reader.readText();
            } else if (name.equals("appurl")) {
                info.url = reader.readText();
            } else {
                reader.skip(namespace);
            }
        }
        return info;
    }

    public static class LoginParams implements RequestService.RequestParams {
        public final String userName;
        public final String deviceId;

        public LoginParams(String userName, String deviceId) {
            this.userName = userName;
            this.deviceId = deviceId;
        }
    }

}
