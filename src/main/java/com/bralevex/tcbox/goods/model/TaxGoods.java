/*
 * Models one invoice line in BigDecimal, with all arithmetic delegated to a per-line TaxArith
 * whose rounding places come from setPlaces. updateAmount derives the untaxed amount, tax and
 * total from whichever of quantity, price, tax-inclusive price or total is present, then fills in
 * the missing price and the discount amounts. saveNegateAmount flips the line's sign and takes a
 * snapshot. While price, rate, quantity and total still match that snapshot, updateAmount and
 * getFinalAmount return the snapshot instead of recomputing. Lines whose fphxz is FPH_DISCOUNT
 * keep their amounts as stored, and getDiscountItem builds such a line from this line's discount
 * amounts.
 */
package com.bralevex.tcbox.goods.model;

import com.bralevex.tcbox.taxation.arith.TaxAmount;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxation.arith.TaxPlaces;
import com.bralevex.tcbox.taxation.arith.TaxPrice;
import com.bralevex.tcbox.taxation.model.InvoiceTaxSettings;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 发票商品
 */
public class TaxGoods implements Serializable {
    // 发票行性质标识
    public static final int FPH_NORMAL = 0;         // 正常行
    /**
     * These are the values for fphxz. Only FPH_DISCOUNT is tested by the code here, in isDiscount.
     */
    public static final int FPH_DISCOUNT = 1;       // 折扣行
    public static final int FPH_DISCOUNT_BY = 2;    // 被折扣行
    public static final int FPH_QDLB_ITEM = 3;      //清单类别项


    public int id;                          // 数据库id
    public String name = "";                // 商品名称
    public String unit = "";                // 单位
    public BigDecimal price = BigDecimal.ZERO;                 // 不含税单价
    public BigDecimal quantity = BigDecimal.ZERO;              // 数量
    public BigDecimal taxrate = BigDecimal.ZERO;               // 税率
    public BigDecimal amount = BigDecimal.ZERO;                // 不含税金额
    public BigDecimal taxAmount = BigDecimal.ZERO;             // 税额
    public BigDecimal totalAmount = BigDecimal.ZERO;           // 价税合计（含税金额）
    public BigDecimal taxPrice = BigDecimal.ZERO;              // 含税单价
    public String taxCode = "";             // 税控编码
    public String zxCode = "";              // 专项编码
    public String spbmJc = "";              // 商品编码简称
    public BigDecimal discount = BigDecimal.ZERO;              // 扣除额
    public BigDecimal discountAmount = BigDecimal.ZERO;        // 折扣金额
    public BigDecimal discountTaxAmount = BigDecimal.ZERO;     // 折扣税额

    public BigDecimal discountTotal = BigDecimal.ZERO;              // 折扣合计

    public String zzstsgl = "";

    public int yhzcbs = 0;   //0 或者1
    public int lslbs;   //默认0
    public String ggxh;    //规格型号
    public boolean hsbz = true;    //含税标志
    /**
     * 发票行性质标识
     * 0，正常行;
     * 1，折扣行;
     * 2,被折扣行
     */
    public int fphxz = 0;           // 发票行性质标识

    /**
     * Each line owns its own TaxArith, and replace copies its state across, so copies round the
     * same way as their source.
     */
    private TaxArith taxArith = new TaxArith();

    public TaxGoods() {


    }


    /**
     * taxrate is parsed as a percentage, while both prices are parsed as plain decimals.
     */
    public TaxGoods(String name, String taxrate, String price, String taxPrice) {

        this.name = name;
        this.taxrate = taxArith.parsePercent(taxrate);
        this.price = taxArith.parseBigDecimal(price);
        this.taxPrice = taxArith.parseBigDecimal(taxPrice);
    }


    public void setPlaces(TaxPlaces taxPlaces) {
        if (taxPlaces == null) {
            throw new IllegalArgumentException("taxPlaces cannot null");
        }
        this.taxArith.setTaxPlaces(taxPlaces);
    }

    /**
     * 更新含税金额
     */
    public void updateAmount() {
        // Discount lines are not recomputed, because their amounts come from getDiscountItem or
        // setAsDiscountItem.
        if (isDiscount()) {
            return;
        }
        // savedQuantity is non-zero only after saveNegateAmount, which stores quantity-or-one, or
        // after replace copies it from such a line. If nothing has changed since then, the negated
        // snapshot is restored.
        if (savedQuantity.doubleValue() != 0 && !isChangedSinceNegate()) {
            amount = savedAmount.amount;
            taxAmount = savedAmount.taxAmount;
            totalAmount = savedAmount.totalAmount;
            return;
        }

        TaxAmount taxAmount;
        // With no quantity, the stored total is split by rate when no price is positive, or when
        // the total is negative. For example, quantity 0, both prices 0 and total 113 at 13% are
        // split into amount and tax. Otherwise a positive taxPrice wins over price.
        if (quantity.compareTo(BigDecimal.ZERO) == 0 && (!hasPositivePrice() || totalAmount.compareTo(BigDecimal.ZERO) < 0)) {
            taxAmount = taxArith.calcTaxAmountByTotalAmount(totalAmount, taxrate);

        } else if (taxPrice.compareTo(BigDecimal.ZERO) > 0) {
            taxAmount = taxArith.calcAmountByTaxPrice(taxPrice, quantity, taxrate);
        } else {
            taxAmount = taxArith.calcAmountByPrice(price, quantity, taxrate);
        }

        this.amount = taxAmount.amount;
        this.taxAmount = taxAmount.taxAmount;
        this.totalAmount = taxAmount.totalAmount;

        // Prices are filled in before the discount amounts, which are computed from the total just
        // set.
        updatePrice();

        updateDiscountAmounts();
    }


    /**
     * These hold the snapshot from saveNegateAmount. Before any negation, savedQuantity stays ZERO
     * and marks "no snapshot".
     */
    private TaxPrice savedPrice = new TaxPrice();
    private TaxAmount savedAmount = new TaxAmount();
    private BigDecimal savedQuantity = BigDecimal.ZERO;

    /**
     * Uses compareTo, so 1.0 and 1.00 count as unchanged. Quantity is compared as quantity-or-one
     * because that is how the snapshot stored it.
     */
    private boolean isChangedSinceNegate() {
        if (savedPrice.taxPrice.compareTo(taxPrice) != 0) {
            return true;
        }
        if (savedPrice.price.compareTo(price) != 0) {
            return true;
        }
        if (savedPrice.rate.compareTo(taxrate) != 0) {
            return true;
        }
        if (savedQuantity.compareTo(getQuantityOrOne()) != 0) {
            return true;
        }
        return savedAmount.totalAmount.compareTo(totalAmount) != 0;
    }


    /**
     * Gives the line's amounts with the deduction applied, as a new TaxAmount. A discount line
     * yields a fresh, unfilled TaxAmount.
     */
    public TaxAmount getFinalAmount() {

        TaxAmount finalAmount = new TaxAmount();
        if (isDiscount()) {
            return finalAmount;
        }

        BigDecimal q = getQuantityOrOne();
        if (savedQuantity.doubleValue() != 0) {
            if (!isChangedSinceNegate()) {
                return new TaxAmount().replace(savedAmount);
            }
            // If the line was negated and then edited, a positive quantity is flipped, so the
            // result stays negative. For example, quantity changed from -2 to 3 is computed with
            // -3.
            if (q.doubleValue() > 0) {
                q = q.negate();
            }
        }


        if (hasPositivePrice()) {
            if (hasPositiveTaxPrice()) {
                finalAmount = taxArith.calcAmountByTaxPrice(taxPrice, q, taxrate, discount);
            } else {
                finalAmount = taxArith.calcAmountByPrice(price, q, taxrate, discount);
            }

        } else {
            // With no positive price, nothing can be recomputed, so the stored amounts are
            // combined with the discount amounts.
            finalAmount.amount = this.amount.add(this.discountAmount);
            finalAmount.taxAmount = this.taxAmount.add(this.discountTaxAmount);
            finalAmount.totalAmount = this.totalAmount.add(this.discountTotal);
        }
        return finalAmount;
    }


    private boolean hasPositivePrice() {
        if (taxPrice.compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        if (price.compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return false;
    }

    private boolean hasPositiveTaxPrice() {
        return taxPrice.compareTo(BigDecimal.ZERO) > 0;
    }

    private boolean hasQuantity() {
        return quantity.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Only acts when quantity is zero. A line with no positive price first gets taxPrice =
     * |totalAmount|. For example, a total of -50 gives taxPrice 50, and quantity is then derived
     * from the total. When the total is also zero, taxPrice stays 0 and only a non-zero price is
     * used.
     */
    public void fixPriceAndQuantity() {

        if (!hasQuantity()) {
            if (!hasPositivePrice()) {
                taxPrice = totalAmount.abs();
            }
            if (hasPositiveTaxPrice()) {
                // Rounded to the quantity's places, so a non-terminating quotient such as 100/3
                // still gives a quantity.
                quantity = taxArith.calcQuantityByTotalAmount(totalAmount, taxPrice);
            } else if (price.compareTo(BigDecimal.ZERO) != 0) {
                quantity = taxArith.calcQuantityByAmount(amount, price);
            }
        }

    }


    /**
     * 根据含税合计重新计算价格
     */

    public void updatePriceByTotalAmount() {

        // totalAmount itself is left unchanged. Both prices come from it and quantity, and the
        // amount and tax come from the total less the deduction.
        TaxPrice price = taxArith.calcTaxPriceByTotalAmount(totalAmount, quantity, taxrate);

        this.taxPrice = price.taxPrice;       // taxPrice
        this.price = price.price;           // 单价


        // 计算不含税金额和税额
        TaxAmount amount = taxArith.calcTaxAmountByTotalAmount(totalAmount, taxrate, discount);
        this.amount = amount.amount;
        this.taxAmount = amount.taxAmount;

        // 根据扣除额，计算折扣金额
        updateDiscountAmounts();
    }


    /**
     * 按金额还原折扣
     */
    public void restoreAmountForNegateByDiscount(TaxGoods discount) {

        // Adds the other line's amounts into this one, then derives both prices from the combined
        // totals, dividing by quantity-or-one.
        this.amount = this.amount.add(discount.amount);
        this.taxAmount = this.taxAmount.add(discount.taxAmount);
        this.totalAmount = this.totalAmount.add(discount.totalAmount);

        BigDecimal quantity = getQuantityOrOne();

        this.taxPrice = taxArith.calcTaxPriceByTotalAmount(totalAmount, quantity, taxrate).taxPrice;
        this.price = taxArith.calcTaxPriceByAmount(amount, quantity, taxrate).price;
    }


    /**
     * Stands in 1 for a zero quantity, so price derivation and the snapshot never divide by or
     * store zero.
     */
    private BigDecimal getQuantityOrOne() {
        if (quantity.doubleValue() == 0) {
            return BigDecimal.ONE;
        }
        return quantity;
    }

    /**
     * Flips quantity and the three amounts but not the discount fields, then snapshots the new
     * values. Calling it twice flips the line back and snapshots again.
     */
    public void saveNegateAmount() {

        // 取反
        this.quantity = quantity.negate();
        this.amount = amount.negate();
        this.taxAmount = taxAmount.negate();
        this.totalAmount = totalAmount.negate();

        this.savedQuantity = getQuantityOrOne();

        this.savedPrice.price = this.price;
        this.savedPrice.rate = this.taxrate;
        this.savedPrice.taxPrice = this.taxPrice;

        this.savedAmount.amount = this.amount;
        this.savedAmount.taxAmount = this.taxAmount;
        this.savedAmount.totalAmount = this.totalAmount;
    }


    public boolean isDiscount() {
        return fphxz == FPH_DISCOUNT;
    }

    /**
     * Fills in only the zero price from the other one. If both are zero or both are set, neither
     * changes.
     */
    public void updatePrice() {
        if (taxPrice.doubleValue() != 0 && price.doubleValue() == 0
                ) {
            price = taxArith.calcPriceByTaxPrice(taxPrice, taxrate);
        } else if (taxPrice.doubleValue() == 0 && price.doubleValue() != 0
                ) {
            taxPrice = taxArith.calcTaxPriceByPrice(price, taxrate);
        }
    }

    private void updateDiscountAmounts() {

        // A zero deduction clears all three discount fields, so values from an earlier deduction
        // do not linger.
        if (discount.doubleValue() == 0) {
            discountAmount = BigDecimal.ZERO;
            discountTaxAmount = BigDecimal.ZERO;
            discountTotal = BigDecimal.ZERO;

        } else {
            TaxAmount taxAmount = taxArith.calcDiscountAmountByTotalAmount(totalAmount, quantity, taxrate, discount);
            discountAmount = taxAmount.amount;
            discountTaxAmount = taxAmount.taxAmount;
            discountTotal = taxAmount.totalAmount;
        }
    }


    /**
     * The copy keeps name, rate and codes, but carries only this line's discount amounts, with no
     * price, quantity or deduction.
     */
    public TaxGoods getDiscountItem() {
        TaxGoods discount = copy();
        discount.price = BigDecimal.ZERO;
        discount.taxPrice = BigDecimal.ZERO;
        discount.quantity = BigDecimal.ZERO;
        discount.discount = BigDecimal.ZERO;

        discount.amount = this.discountAmount;
        discount.taxAmount = this.discountTaxAmount;
        discount.totalAmount = this.discountTotal;
        discount.fphxz = FPH_DISCOUNT;

        return discount;
    }

    public TaxGoods copy() {
        TaxGoods good = new TaxGoods();
        good.replace(this);
        return good;
    }

    /**
     * BigDecimal values are immutable, so sharing them is harmless. The snapshot holders and
     * taxArith are copied into this object's own instances, so later edits to one line do not
     * reach the other.
     */
    public void replace(TaxGoods goods) {
        this.id = goods.id;
        this.name = goods.name;
        this.unit = goods.unit;
        this.price = goods.price;
        this.quantity = goods.quantity;
        this.taxrate = goods.taxrate;
        this.amount = goods.amount;
        this.taxAmount = goods.taxAmount;
        this.totalAmount = goods.totalAmount;
        this.taxPrice = goods.taxPrice;
        this.taxCode = goods.taxCode;
        this.zxCode = goods.zxCode;
        this.spbmJc = goods.spbmJc;
        this.discount = goods.discount;
        this.discountAmount = goods.discountAmount;
        this.discountTaxAmount = goods.discountTaxAmount;
        this.discountTotal = goods.discountTotal;
        this.zzstsgl = goods.zzstsgl;
        this.yhzcbs = goods.yhzcbs;
        this.lslbs = goods.lslbs;
        this.ggxh = goods.ggxh;
        this.hsbz = goods.hsbz;
        this.fphxz = goods.fphxz;
        this.taxArith.replace(goods.taxArith);
        this.savedQuantity = goods.savedQuantity;
        this.savedPrice.replace(goods.savedPrice);
        this.savedAmount.replace(goods.savedAmount);

    }

    public void setAsDiscountItem() {
        fphxz = TaxGoods.FPH_DISCOUNT;

        // A zero total is rebuilt from amount plus tax. For example, amount -10 and tax -1.3 give
        // -11.3.
        if (totalAmount.doubleValue() == 0.0) {
            totalAmount = amount.add(taxAmount);

        }

        // discountTotal takes amount when amount equals the total, or when the total is still zero
        // with a non-zero amount. In every other case it takes totalAmount.
        if (amount.doubleValue() == totalAmount.doubleValue()) {
            discountTotal = amount;

        } else if (amount.doubleValue() != 0 && (totalAmount.doubleValue() == 0)) {
            discountTotal = amount;

        } else if (taxAmount.doubleValue() != 0 && amount.doubleValue() == 0) {
            discountTotal = totalAmount;

        } else {
            discountTotal = totalAmount;
        }
    }

    /**
     * True only when the names match, the parent has a positive amount or tax, and the item has
     * zero price and quantity with a negative total or amount. For example, parent amount 100 with
     * item amount -10 and price 0 matches.
     */
    public static boolean isDiscountItem(TaxGoods parent, TaxGoods item) {

        if (parent == null || item == null) {
            return false;
        }

        if (!parent.name.equals(item.name)) {
            return false;
        }
        boolean bParent = (parent.amount.doubleValue() > 0) || (parent.taxAmount.doubleValue() > 0);
        boolean bItem = item.price.doubleValue() == 0.00 && item.quantity.doubleValue() == 0.00 &&
                ((item.totalAmount.doubleValue() < 0 || item.amount.doubleValue() < 0));

        return bParent && bItem;


    }

    public String getFullName() {
        return InvoiceTaxSettings.getGoodsFullName(spbmJc, name);
    }


    /**
     * The snapshot fields, discountTotal, spbmJc and hsbz are not included in the printed form.
     */
    @Override
    public String toString() {
        return "TaxGoods{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", price=" + price +
                ", quantity=" + quantity +
                ", taxrate=" + taxrate +
                ", amount=" + amount +
                ", taxAmount=" + taxAmount +
                ", totalAmount=" + totalAmount +
                ", taxPrice=" + taxPrice +
                ", taxCode='" + taxCode + '\'' +
                ", zxCode='" + zxCode + '\'' +
                ", discount=" + discount +
                ", discountAmount=" + discountAmount +
                ", discountTaxAmount=" + discountTaxAmount +
                ", isDiscount=" + isDiscount() +

                ", zzstsgl='" + zzstsgl + '\'' +
                ", yhzcbs='" + yhzcbs + '\'' +
                ", lslbs=" + lslbs +
                ", ggxh='" + ggxh + '\'' +
                ", fphxz=" + fphxz +
                '}';
    }
}
