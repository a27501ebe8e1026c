/*
 * Maps an invoice type code and a paper spec code to the PageSpecs used for that combination.
 */
package com.bralevex.tcbox.taxdevice.model;

import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;

public final class PageSpecsFactory {

    public static PageSpecs createPageSpecs(String fpLxDm, String ggDm) {
        TaxPlaces tpFpLxDm = TaxPlaces.createWithFpLxDm(fpLxDm);
        TaxPlaces tpJpGg = TaxPlaces.createWithJpGg(ggDm);

        // 卷式、发票卷式
        if (TcboxConstants.FP_JUAN_PIAO.equals(fpLxDm)) {
            if (TcboxConstants.JPGG_CN_76x177.equals(ggDm)) {
                return new PageSpecs(fpLxDm, ggDm, 18, 38, 19)
                        .setMaxTotalAmount("9999999.99")
                        .setTaxPlaces(tpFpLxDm);
            } else if (TcboxConstants.JPGG_CN_57x177.equals(ggDm)) {
                return new PageSpecs(fpLxDm, ggDm, 12, 24, 8)
                        .setMaxTotalAmount("99999.99")
                        .setTaxPlaces(tpJpGg);
            } else if (TcboxConstants.JPGG_AH_76x127.equals(ggDm)) {
                // A page size of 1 with zero line sizes makes getLinesOfItemName always return 1.
                return new PageSpecs(fpLxDm, ggDm, 1, 0, 0)
                        .setMaxTotalAmount("9999999.99")
                        .setTaxPlaces(tpFpLxDm);
            } else if (TcboxConstants.JPGG_AH_57x127.equals(ggDm)) {
                return new PageSpecs(fpLxDm, ggDm, 1, 0, 0)
                        .setMaxTotalAmount("99999.99")
                        .setTaxPlaces(tpJpGg);
            } else if (TcboxConstants.JPGG_JX_76x127.equals(ggDm)) {
                return new PageSpecs(fpLxDm, ggDm, 6, 20, 10)
                        .setMaxTotalAmount("9999999.99")
                        .setTaxPlaces(tpFpLxDm);
            } else {
                // An unknown roll spec gets no amount or tax places set, so it keeps
                // BigDecimal.ZERO and a default TaxPlaces.
                return new PageSpecs(fpLxDm, ggDm, 1, 0, 0);
            }
        } else if (TcboxConstants.FP_DIAN_ZI_PIAO.equals(fpLxDm)) {  // 电子票
            // Electronic and sheet invoices ignore the spec code, store an empty one and set the
            // maximum total amount to zero.
            return new PageSpecs(fpLxDm, "", 18, 0, 0)
                    .setMaxTotalAmount("0")
                    .setTaxPlaces(tpFpLxDm);
        } else { // 票式、发票票面
            return new PageSpecs(fpLxDm, "", 8, 0, 0)
                    .setMaxTotalAmount("0")
                    .setTaxPlaces(tpFpLxDm);
        }
    }

}
