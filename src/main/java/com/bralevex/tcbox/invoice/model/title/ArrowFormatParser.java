/*
 * Parses invoice title bytes made of a marker byte followed by fields separated by the arrow
 * character, each field starting with a one-digit field number. The marker is searched for among
 * the first eight bytes and decides which charset decodes the rest. Fields numbered 1 to 5 fill
 * name, tax code, address, bank info and mobile of a new InvoiceTitle.
 */
package com.bralevex.tcbox.invoice.model.title;

import java.io.UnsupportedEncodingException;

public final class ArrowFormatParser implements TitleParser {

    @Override
    public InvoiceTitle parse(byte[] data) {
        if (data.length < 8)
            return null;

        // 验证是否是箭头格式
        int pos = -1;
        byte marker = data[0];
        // Bytes before the first 0x30 or 0x31 in data[0..7] are skipped; if neither appears there
        // the data is rejected, even when a marker appears later.
        for (int i = 0; i < 8; ++i) {
            marker = data[i];
            if (marker == 0x30 || marker == 0x31) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            return null;
        }

        String text = null;
        if (marker == 0x30) {
            try {
                text = new String(data, pos, data.length - pos, "GBK");
                // Round-trips the GBK-decoded text through the platform default charset;
                // characters that charset cannot encode are replaced at this step.
                text = new String(text.getBytes());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (marker == 0x31) {
            text = new String(data, pos, data.length - pos);
        }
        if (text == null) {
            return null;
        }

        // 拆分字段，验证是否包含箭头字符
        text = text.substring(1);
        if (!text.contains("→")) {
            return null;
        }

        // 检查各字段格式
        String[] values = text.split("→");
        // A body made only of arrows, such as "→→", splits into an empty array because split drops
        // trailing empty strings.
        if (values.length == 0)
            return null;

        InvoiceTitle title = new InvoiceTitle();
        for (int i = 0; i < values.length; ++i) {
            // Only the whole field is trimmed, so "1 Shop" gives the name " Shop". A field whose
            // first character is not a digit is skipped, and a repeated field number overwrites
            // the earlier value.
            String s = values[i].trim();
            if (s.isEmpty())
                continue;

            int fieldNo = -1;
            try {
                // 获取字段标识
                fieldNo = Integer.parseInt(s.substring(0,1));
            } catch (NumberFormatException nfe) {
                continue;
            }
            // 获取字段值
            s = s.substring(1);

            // Example: after the marker, "1Shop→2ABC" sets name "Shop" and taxCode "ABC"; digits 0
            // and 6 to 9 match no case and are ignored.
            switch (fieldNo) {
                case 1:
                    // 抬头
                    title.name = s;
                    break;
                case 2:
                    // 税号
                    title.taxCode = s;
                    break;
                case 3:
                    // 地址、电话
                    title.address = s;
                    break;
                case 4:
                    // 开户银行及账号
                    title.bankInfo = s;
                    break;
                case 5:
                    // 手机
                    title.mobile = s;
                    break;
            }
        }

        return title;
    }
}
