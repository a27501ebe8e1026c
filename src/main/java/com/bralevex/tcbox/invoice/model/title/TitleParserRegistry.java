/*
 * Tries each registered title parser on the data and returns the first non-null result, or null
 * when none accepts it. The parser set is static, so every instance shares it and addParser
 * changes it for all of them.
 */
package com.bralevex.tcbox.invoice.model.title;

import java.util.HashSet;
import java.util.Set;

public final class TitleParserRegistry implements TitleParser {
    private static TitleParserRegistry instance;
    private static Set<TitleParser> parsers = new HashSet<>();

    static {
        parsers.add(new ChecksumTitleParser());
        parsers.add(new ArrowFormatParser());
        parsers.add(new JsonTitleParser());
    }

    @Override
    public InvoiceTitle parse(byte[] data) {
        TitleParser parser = findParser(data);
        if (parser != null) {
            return parser.parse(data);
        }

        InvoiceTitle ret = null;
        // HashSet iteration order is unspecified, so when two parsers accept the same data, which
        // one wins does not follow registration order.
        for (TitleParser i : parsers) {
            ret = i.parse(data);
            if (ret != null)
                return ret;
        }
        return ret;
    }

    public static TitleParserRegistry getInstance() {
        if (instance == null) {
            instance = new TitleParserRegistry();
        }
        return instance;
    }

    public void addParser(TitleParser parser) {
        if (!parsers.contains(parser)) {
            parsers.add(parser);
        }
    }

    private TitleParser findParser(byte[] data) {

        return null;

    }
}
