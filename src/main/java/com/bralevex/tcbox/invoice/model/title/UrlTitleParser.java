/*
 * Recognizes a short link matching urlPattern and asks the Requester to resolve it into an
 * InvoiceTitle; any other text returns null.
 */
package com.bralevex.tcbox.invoice.model.title;

import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.InvoiceTitleRequest;

import java.util.regex.Pattern;

/**
 * 解析以 “https://w.url.cn/” 开头的网址
 */
public class UrlTitleParser implements TitleParser {
    private Requester client;
    private Pattern urlPattern = Pattern.compile("^(https?://w.url.cn/)\\S{0,}");

    public UrlTitleParser(Requester client) {
        this.client = client;
    }

    @Override
    public InvoiceTitle parse(byte[] data) {
        String s = new String(data);

        // matches() requires the whole string to match, so text with whitespace after the prefix
        // is rejected.
        if (urlPattern.matcher(s).matches()) {
            return (InvoiceTitle) client.request(new InvoiceTitleRequest.ScanArgs(s)).value;
        } else {
            return null;
        }
    }
}
