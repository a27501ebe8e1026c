/*
 * Parses an XML stream into an SpbmTree. Each BMXX node becomes an SpbmItem added to the tree, the
 * YHZC block becomes a list of BmYhzc, and BBH sets the tree's bbh. parseSPBMResult sets the
 * stream encoding on the shared reader, runs SpbmHandler, resets the encoding, and reports -1 when
 * the tree has no root children. readYhzc turns each SL text into floats through parseTaxRates,
 * and taxRateListToString goes the other way, from a float list to a string joined by '、'.
 */
package com.bralevex.tcbox.taxdevice.xml;

import android.text.TextUtils;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.spbm.model.BmYhzc;
import com.bralevex.tcbox.spbm.model.SpbmItem;
import com.bralevex.tcbox.spbm.model.SpbmItemDraft;
import com.bralevex.tcbox.spbm.model.SpbmTree;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 商品编码XML文档的解析
 */
@Deprecated
public final class SpbmXml {

    /**
     * This reader is shared across calls, and parseSPBMResult changes its encoding for the length
     * of one parse.
     */
    private static final XmlReader reader = new XmlReader();

    /**
     * 解析商品编码XML文档
     *
     * @param stream 待解析的输入流
     * @param encoding 输入流的编码
     * @return Response&lt;SpbmTree&gt; 若无商品编码数据，则status为-1
     */
    public static Response<SpbmTree> parseSPBMResult(InputStream stream, String encoding) {
        // The encoding is set only for this parse and set back to null right after, so later
        // parses on the shared reader do not inherit it.
        reader.setEncoding(encoding);

        XmlParser.ParseResult info = reader.parse(stream, new SpbmHandler());
        reader.setEncoding(null);

        ErrorInfo err = null;
        SpbmTree data = (SpbmTree)info.data;

        // The result depends on the content, not only on the parse code. A null tree, null
        // children or an empty child list gives -1 with its own message, even when the parse
        // reported no error.
        if (data != null && data.root.children != null && !data.root.children.isEmpty())
            err = new ErrorInfo(info.processCode, info.errorMessage);
        else
            err = new ErrorInfo(-1, "无商品编码数据");

        // The tree is returned even in the -1 case, so it may still carry bbh or yhzcList when
        // those were present.
        return new Response<SpbmTree>((SpbmTree)info.data, err);
    }

    /**
     * xml文件的解析处理类
     */
    private static class SpbmHandler implements XmlParser.StartTagListener {
        /**
         * One draft is reused for every BMXX node seen by this handler, and readBmItem clears it
         * before each read.
         */
        private SpbmItemDraft item;

        public SpbmHandler() {
            item = new SpbmItemDraft();
        }

        @Override
        public boolean onStartTag(XmlReader reader, String namespaceUri, String tagName, XmlParser.ParseResult parseInfo)
                throws IOException, XmlPullParserException {
            if (parseInfo.data == null)
                parseInfo.data = new SpbmTree();

            SpbmTree tree = (SpbmTree) parseInfo.data;
            // A new SpbmItem is built from the draft before the next BMXX node clears and refills
            // it. A later YHZC replaces any earlier yhzcList, and BBH is stored as text.
            if (tagName.equals("BMXX"))
                tree.addItem(new SpbmItem( readBmItem(reader, namespaceUri, item) ));
            else if (tagName.equals("YHZC"))
                tree.yhzcList = readYhzcList(reader, namespaceUri);
            else if (tagName.equals("BBH"))
                tree.bbh = reader.readTextOfTag(namespaceUri, tagName);
            else
                return false;
            return true;
        }
    }

    /**
     * 解析优惠政策列表
     *
     * xml结构：
     *      <YHZC>
     *          <ZZSYHZC>
     *              <YHZCMC>xxx</YHZCMC>
     *              <SL>0.15_199.00、0.08_99.00、0_0.00</SL>
     *          </ZZSYHZC>
     *          [更多的xml结构省略]
     *      </YHZC>
     *
     * @param namespaceUri 根标签所在的命名空间
     * @return BmYhzc 列表
     * @throws IOException 读取IO流出错
     * @throws XmlPullParserException 解析XML出错
     */
    private static List<BmYhzc> readYhzcList(XmlReader reader, String namespaceUri)
            throws IOException, XmlPullParserException {
        List<BmYhzc> items = new ArrayList<BmYhzc>();
        XmlPullParser parser = reader.getParser();

        // Only ZZSYHZC children become list entries, and the loop ends at the closing YHZC tag.
        parser.require(XmlPullParser.START_TAG, namespaceUri, "YHZC");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG
                    || !parser.getName().equals("ZZSYHZC"))
                continue;
            items.add(readYhzc(reader, namespaceUri));
        }
        return items;
    }

    /**
     * 读取单个优惠政策
     *
     * @param namespaceUri 根标签所在的命名空间
     * @return 单个优惠政策
     * @throws IOException 读取IO流出错
     * @throws XmlPullParserException 解析XML出错
     */
    private static BmYhzc readYhzc(XmlReader reader, String namespaceUri)
            throws IOException, XmlPullParserException {
        BmYhzc item = new BmYhzc();
        XmlPullParser parser = reader.getParser();

        parser.require(XmlPullParser.START_TAG, namespaceUri, "ZZSYHZC");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Both values are trimmed. The SL text is split into rates by parseTaxRates, so a
            // missing SL leaves taxRates at its default.
            if (name.equals("YHZCMC"))
                item.name = reader.readTextOfTag(namespaceUri, name).trim();
            else if (name.equals("SL"))
                item.taxRates = parseTaxRates(reader.readTextOfTag(namespaceUri, name).trim());
            else
                reader.skip(namespaceUri);
        }

        return item;
    }

    /**
     * 读取商品编码条目（BMXX节点）
     *
     * @param namespaceUri 根标签所在的命名空间
     * @param item 先被清空，再写入读取的内容
     * @return 传入的商品编码实例
     * @throws IOException 读取IO流出错
     * @throws XmlPullParserException 解析XML出错
     */
    private static SpbmItemDraft readBmItem(XmlReader reader, String namespaceUri, SpbmItemDraft item)
            throws IOException, XmlPullParserException {
        // Clearing first stops fields of the previous BMXX node from appearing in this one when a
        // child element is absent.
        item.clear();
        XmlPullParser parser = reader.getParser();
        parser.require(XmlPullParser.START_TAG, namespaceUri, "BMXX");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Only PID is trimmed; every other field is stored exactly as read. Unknown children
            // are skipped whole so the loop ends at BMXX's own end tag.
            if (name.equals("PID"))
                item.PID = reader.readTextOfTag(namespaceUri, name).trim();
            else if (name.equals("SPBM"))
                item.SPBM = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("SPBMJC"))
                item.SPBMJC = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("GJZ"))
                item.GJZ = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("QYSJ"))
                item.QYSJ = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("GDQJZSJ"))
                item.GDQJZSJ = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("SM"))
                item.SM = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("ZZSSL"))
                item.ZZSSL = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("HZX"))
                item.HZX = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("ZZSTSGL"))
                item.ZZSTSGL = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("ZZSZCYJ"))
                item.ZZSZCYJ = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("ZZSTSNRDM"))
                item.ZZSTSNRDM = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("XFSGL"))
                item.XFSGL = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("TJJBM"))
                item.TJJBM = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("HGJCKSPPM"))
                item.HGJCKSPPM = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("GXSJ"))
                item.GXSJ = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("SPMC"))
                item.SPMC = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("BB"))
                item.BB = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("KYZT"))
                item.KYZT = reader.readTextOfTag(namespaceUri, name);
            else if (name.equals("XFSZCYJ")) {
                item.XFSZCYJ = reader.readTextOfTag(namespaceUri, name);
            } else if (name.equals("XFSTSNRDM")) {
                item.XFSTSNRDM = reader.readTextOfTag(namespaceUri, name);
            } else
                reader.skip(namespaceUri);
        }
        // Returns the same draft instance that was passed in, not a new object.
        return item;
    }

    /**
     * 税率列表转成字符串
     * <pre>
     * 每个税率乘以amt后格式化，再追加kvSeperator；各项之间以"、"分隔。
     * </pre>
     *
     * @param tmpst 税率列表
     * @param amt 税率的乘数
     * @param kvSeperator 每项税率后追加的字符串
     * @return 以"、"分隔的税率字符串
     */
    public static String taxRateListToString(List<Float> tmpst, float amt, String kvSeperator) {
        StringBuilder strBuilder = new StringBuilder();

        TaxNumberFormat nf = new TaxNumberFormat();
        // pos records the length just before the latest '、', so after the loop it points at the
        // trailing separator.
        int pos = 0;
        for (Float rate : tmpst) {
            // Each rate is multiplied by amt before formatting. For example, 0.06 with amt 100
            // passes 6.0 to formatTaxRate, and kvSeperator follows it directly.
            strBuilder.append(nf.formatTaxRate(rate * amt) + kvSeperator);
            pos = strBuilder.length();
            strBuilder.append("、");
        }
        // Removes the final '、'. For example, two rates give two formatted items joined by a
        // single '、' with no trailing separator. For an empty list pos stays 0, and the delete on
        // an empty builder removes nothing, so the result is an empty string.
        strBuilder.delete(pos, pos + 1);
        return strBuilder.toString();
    }

    /**
     * @param s 形如："0_0.00、0.08_99.00、0.15_199.00"
     * @return 税率列表，不含0.13的税率
     */
    public static List<Float> parseTaxRates(String s) {
        List<Float> items = new ArrayList<Float>();
        // Null or empty input returns an empty list.
        if (TextUtils.isEmpty(s))
            return items;

        // Example: "0.15_199.00、0.08_99.00、0_0.00" splits into three parts and gives [0.15, 0.08,
        // 0.0], since none of them reaches 1.0.
        String parts[] = s.split("、");
        for (int i = 0; i < parts.length; i++) {
            String item = parts[i];
            // Only the part before the first '_' is kept, so "0.08_99.00" becomes "0.08" and
            // "0_0.00" becomes "0".
            if (item.contains("_"))
                item = item.split("_")[0];

            // Values of 1.0 or above are treated as percents: "13%" becomes 13 and then 0.13, and
            // "6" becomes 0.06. "1%" becomes 0.01.
            float rate = TaxNumberFormat.parseFloat(item.replace("%", ""));
            if (rate >= 1.0)
                rate = rate / 100;

            // The comparison with 0.13f happens after the percent scaling above, so a rate written
            // either as a fraction or as a percent is checked against the same float.
            if (rate == 0.13f)
                continue;
            items.add(rate);
        }
        return items;
    }

}
