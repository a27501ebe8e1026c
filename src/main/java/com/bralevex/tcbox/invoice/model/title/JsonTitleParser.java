/*
 * Reads a title from Base64-encoded JSON, taking the name from "fkfMc", mobile, an optional email
 * and an optional "fkfSbh" tax code, and keeping the whole JSON in extraData. Bad Base64 or bad
 * JSON gives null.
 */
package com.bralevex.tcbox.invoice.model.title;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTitleParser implements TitleParser {
    public JsonTitleParser() {
    }

    @Override
    public InvoiceTitle parse(byte[] data) {
        String text = null;
        try {
            // Flag 0 is Base64.DEFAULT; the decoded bytes are read with the platform default
            // charset.
            text = new String(Base64.decode(data, 0));
        } catch (IllegalArgumentException e) {
            return null;
        }

        JSONObject json;
        try {
            json = new JSONObject(text);
            InvoiceTitle result = new InvoiceTitle();
            if (json.has("email"))
                result.email = json.getString("email");
            // fkfMc and mobile are required: getString throws JSONException when a key is
            // missing, and the method then returns null.
            result.name = json.getString("fkfMc");
            result.mobile = json.getString("mobile");
            // With a null fallback, optString yields null when the key is absent, and the next
            // check replaces that with an empty string.
            result.taxCode = json.optString("fkfSbh", null);
            /***
             * 部分抬头二维码中没有税号
             */
            if (result.taxCode==null){
                result.taxCode = "";
            }
            result.extraData = json.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
