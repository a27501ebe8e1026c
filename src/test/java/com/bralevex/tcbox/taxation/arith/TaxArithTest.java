package com.bralevex.tcbox.taxation.arith;

import static org.junit.Assert.assertEquals;

import com.bralevex.tcbox.data.TaxNumberFormat;

import java.math.BigDecimal;

import org.junit.Test;

public class TaxArithTest {

    @Test
    public void amountFromTaxPriceSplitsTheRoundedTotalIntoAmountAndTax() {
        TaxAmountString amount = new TaxArith().calcAmountByTaxPrice("11.3", "3", "13");
        assertEquals("33.90", amount.totalAmount);
        assertEquals("30.00", amount.amount);
        assertEquals("3.90", amount.taxAmount);
    }

    @Test
    public void amountFromPriceAddsTheTaxAndCountsZeroQuantityAsOne() {
        TaxAmountString amount = new TaxArith().calcAmountByPrice("10", "0", "13%");
        assertEquals("10.00", amount.amount);
        assertEquals("1.30", amount.taxAmount);
        assertEquals("11.30", amount.totalAmount);
    }

    @Test
    public void numbersKeepTheSignificantDigitsThatFitTheLength() {
        assertEquals("1234.56789012", new TaxArith().formatNumberWithLength(new BigDecimal("1234.56789012345"), 13));
        assertEquals("1234.56789012", TaxNumberFormat.getInstance().formatWithLength(1234.56789012345, 13));
        assertEquals("2", TaxNumberFormat.getInstance().formatQuantity(new BigDecimal("2.000")));
    }
}
