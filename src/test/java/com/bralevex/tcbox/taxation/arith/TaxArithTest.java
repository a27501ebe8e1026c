package com.bralevex.tcbox.taxation.arith;

import static org.junit.Assert.assertEquals;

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
}
