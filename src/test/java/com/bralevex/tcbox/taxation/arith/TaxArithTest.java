/*
 * Checks TaxArith and the number formatting on fixed inputs: splitting a tax-inclusive total,
 * adding tax to a net price, fitting a number to a character length, deriving a missing quantity,
 * and the places chosen for two roll specs. Each test is a worked example whose expected strings
 * follow from its own numbers.
 */
package com.bralevex.tcbox.taxation.arith;

import static org.junit.Assert.assertEquals;

import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.goods.model.TaxGoods;

import java.math.BigDecimal;

import org.junit.Test;

public class TaxArithTest {

    @Test
    public void amountFromTaxPriceSplitsTheRoundedTotalIntoAmountAndTax() {
        // 3 × 11.3 gives a total of 33.90; dividing by 1.13 gives 30.00 net, and the rest, 3.90,
        // is tax.
        TaxAmountString amount = new TaxArith().calcAmountByTaxPrice("11.3", "3", "13");
        assertEquals("33.90", amount.totalAmount);
        assertEquals("30.00", amount.amount);
        assertEquals("3.90", amount.taxAmount);
    }

    @Test
    public void amountFromPriceAddsTheTaxAndCountsZeroQuantityAsOne() {
        // A quantity of 0 counts as 1, so 10 × 1 gives 10.00 net, 13% of that is 1.30, and the
        // total is 11.30; the rate is written as 13% here rather than 13.
        TaxAmountString amount = new TaxArith().calcAmountByPrice("10", "0", "13%");
        assertEquals("10.00", amount.amount);
        assertEquals("1.30", amount.taxAmount);
        assertEquals("11.30", amount.totalAmount);
    }

    @Test
    public void numbersKeepTheSignificantDigitsThatFitTheLength() {
        // Thirteen characters hold four digits, the point and eight decimals, so the digits after
        // 1234.56789012 are dropped.
        assertEquals("1234.56789012", new TaxArith().formatNumberWithLength(new BigDecimal("1234.56789012345"), 13));
        assertEquals("1234.56789012", TaxNumberFormat.getInstance().formatWithLength(1234.56789012345, 13));
        assertEquals("2", TaxNumberFormat.getInstance().formatQuantity(new BigDecimal("2.000")));
    }

    @Test
    public void aQuantityLeftOutIsTheTotalOverAPriceThatDoesNotDivideIt() {
        TaxGoods goods = new TaxGoods("大米", "13", "0", "3");
        goods.totalAmount = new BigDecimal("100");
        goods.fixPriceAndQuantity();
        // 100 over a price of 3 does not come out exact, so quantity × 3 is checked against 100
        // within a tolerance rather than the quantity itself.
        assertEquals(100, goods.quantity.doubleValue() * 3, 0.001);
    }

    @Test
    public void everyWideRollSpecGetsTheWiderPlaces() {
        TaxPlaces wide = TaxPlaces.createWithJpGg(TcboxConstants.JPGG_CN_76x177);
        TaxPlaces anHui = TaxPlaces.createWithJpGg(TcboxConstants.JPGG_AH_76x127);
        // The AH 76x127 spec must get the same quantity and price totals as CN 76x177.
        assertEquals(wide.quantity.totals, anHui.quantity.totals);
        assertEquals(wide.price.totals, anHui.price.totals);
    }
}
