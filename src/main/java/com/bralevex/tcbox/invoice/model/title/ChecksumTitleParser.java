/*
 * Decodes a title wrapped between 0x24 bytes, whose inner bytes are Base64 text ending in a
 * four-digit hex checksum. The checksum is checked over the default-charset bytes, then over
 * GB18030 or GBK, and only on a match do the "</>"-separated fields fill the title.
 */
package com.bralevex.tcbox.invoice.model.title;

import android.util.Base64;

import com.bralevex.tcbox.data.Crc;

import java.io.UnsupportedEncodingException;

public class ChecksumTitleParser implements TitleParser {
    public ChecksumTitleParser() {
    }

    @Override
    public InvoiceTitle parse(byte[] data) {
        if (data == null || data.length < 15) {
            return null;
        }

        if (data[0] != 0x24 || data[data.length-1] != 0x24) {
            return null;
        }

        // Skips the first three bytes and the closing byte: for length n this reads indexes 3 to
        // n-2.
        String v = new String(data, 3, data.length - 4);

        // 非base64格式或解码后长度不足16时返回null
        try {
            v = new String(Base64.decode(v, Base64.DEFAULT));
            // Sixteen characters leave room to cut the 4-character checksum and then 3 more
            // characters without going out of range.
            if (v.length() < 16) {
                return null;
            }
        } catch (IllegalArgumentException e) {
            return null;
        }

        // 校验数据正确
        int crc = 0;
        try {
            // Example: a trailer "1F2E" parses to 7982; a non-hex trailer rejects the data.
            crc = Integer.valueOf(v.substring(v.length()-4, v.length()), 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        v = v.substring(0, v.length() - 4);
        Crc computer = new Crc(Crc.stdPoly, true);
        int actualCrc = computer.calculate(v.getBytes(), 0);
        if (actualCrc != crc) {
            // 改用GB18030编码计算校验值，不支持时再用GBK
            try {
                actualCrc = computer.calculate(v.getBytes("GB18030"), 0);
            } catch (UnsupportedEncodingException e) {
                try {
                    // If neither GB18030 nor GBK is supported, actualCrc keeps the default-charset
                    // value that already failed, so the data is rejected.
                    actualCrc = computer.calculate(v.getBytes("GBK"), 0);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }

            if (actualCrc != crc) {
                return null;
            }
        }

        // 结构为 name</>税号</>地址</>开户行及账号</>，末尾三个字符被去掉
        v = v.substring(0, v.length()-3);
        String[] lines = v.split("</>");
        if (lines.length < 2) {
            return null;
        }
        InvoiceTitle ret = new InvoiceTitle();

        // 名称、税号、地址、开户行
        ret.name = lines[0];
        ret.taxCode = lines[1];
        if (lines.length > 2) {
            ret.address = lines[2];
        }
        if (lines.length > 3)
            ret.bankInfo = lines[3];
        return ret;
    }
}
