/*
 * Submits a RedInvoiceInfo application to the tax device, built from the request fields and a
 * normalized copy of the invoice. prepareInvoice fixes each line's lslbs from its tax rate and
 * recalculates its amounts. Depending on the invoice's kpLx, it then either splits each discount
 * into its own line or merges it into the discounted line. doRun blocks on the device and reports
 * a cancellation as error -21. A device success still counts as a failure unless the returned
 * status code is TZD0000 or TZD1000. cancel() runs the base cancellation and then cancels the
 * device request.
 */
package com.bralevex.tcbox.flashdrawer.invoice.fupiao.domain.usecase;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.goods.model.TaxGoods;
import com.bralevex.tcbox.invoice.model.RedInvoiceInfo;
import com.bralevex.tcbox.invoice.model.TaxInvoice;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.request.RedInfoSubmit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmitRubricApplication extends UseCase<SubmitRubricApplication.SubmitRubricApplicationRequest, SubmitRubricApplication.SubmitRubricApplicationResponse> {
    private final TaxDevice taxDevice;

    public SubmitRubricApplication(TaxDevice taxDevice) {
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
    }

    @Override
    protected void doRun(SubmitRubricApplicationRequest requestValues) {
        Response<RedInvoiceInfo> result = taxDevice.request(new RedInfoSubmit.SubmitParams(
                requestValues.fpLxDm,
                requestValues.xxbLx,
                requestValues.sqSm,
                requestValues.tkSj,
                requestValues.sqLy,
                requestValues.lxDh,
                prepareInvoice(requestValues.invoice)));

        // 上传过程中可能被取消，取消时报告错误并直接返回
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "上传已经取消");
            return;
        }

        ErrorInfo e = result.error;
        if (e.isOK()) {
            // A successful call can still carry a rejecting status. Any xxbztdm other than these
            // two is reported as error 1, with xxbztms as the message.
            if (!(result.value.xxbztdm.equals("TZD0000") || result.value.xxbztdm.equals("TZD1000"))) {
                getUseCaseCallback().onError(1, result.value.xxbztms);
                return;
            }
            getUseCaseCallback().onSuccess(new SubmitRubricApplicationResponse(result.value));
        } else {
            getUseCaseCallback().onError(e.code, e.text);
        }
    }

    private TaxInvoice prepareInvoice(TaxInvoice invoice) {
        // All edits below act on the copy's goodsList, and that copy is what gets submitted.
        TaxInvoice ti = invoice.copy();
        List<TaxGoods> goods = ti.goodsList;

        // A kpLx of 0 splits each discount into its own line; any other value merges the discount
        // into the line it belongs to.
        final int discountPosition = invoice.kpLx;
        final List<TaxGoods> removeGoods = new ArrayList<>();

        for (int i = 0; i < goods.size(); i++) {
            TaxGoods g = goods.get(i);
            // lslbs 不正确修正
            if (g.lslbs > 0) {
                if (g.taxrate.doubleValue() != 0) {
                    g.lslbs = 0;
                }
            } else {
                if (g.taxrate.doubleValue() == 0) {
                    g.lslbs = 3;
                }
            }

            // Amounts are recalculated after the flag fix and before discountTotal is read.
            g.updateAmount();

            //处理折扣行
            g.fphxz = 0;
            // fphxz has just been reset to 0, so lines without a discount go out as 0.
            // BigDecimal.compareTo ignores scale, so a discountTotal of 0.00 also counts as no
            // discount.
            if (BigDecimal.ZERO.compareTo(g.discountTotal) != 0) {
                final TaxGoods discountGoods = g.getDiscountItem();
                if (discountPosition == 0) {
                    // The discounted line gets fphxz 2, and its discount item is inserted right
                    // after it. The i++ then steps over the inserted line, so it is not processed
                    // as an ordinary good.
                    g.fphxz = 2;
                    goods.add(i + 1, discountGoods);
                    i++;
                } else {
                    // 金额相加
                    final BigDecimal gTotalAmount = discountGoods.totalAmount;
                    // For example, if the line totals 100 and its discount item totals -20, the
                    // merged line totals 80 and its price is recomputed from that total. A merged
                    // total of exactly 0 marks the line for removal.
                    g.totalAmount = g.totalAmount.add(gTotalAmount);
                    g.discount = BigDecimal.ZERO;
                    g.updatePriceByTotalAmount();

                    if (g.totalAmount.doubleValue() == 0.0) {
                        // Removal waits until after the loop, because removing inside this indexed
                        // loop would shift the later lines and skip one of them.
                        removeGoods.add(g);
                    }
                }
            }
        }

        for (TaxGoods g : removeGoods) {
            goods.remove(g);
        }

        // Runs once the line list is final, so it sees every inserted and removed line.
        ti.updateAmount();

        return ti;
    }

    @Override
    public void cancel() {
        // This class overrides cancel itself rather than onCancel, and it calls super.cancel()
        // before cancelling the device request.
        super.cancel();
        taxDevice.cancelRequest();
    }

    public static final class SubmitRubricApplicationRequest implements RequestValues {
        public final String fpLxDm;
        public final int xxbLx;
        public final int sqSm;
        public final Date tkSj;
        public final String sqLy;
        public final String lxDh;
        public final TaxInvoice invoice;

        public SubmitRubricApplicationRequest(String fpLxDm,
                                              int xxbLx,
                                              int sqSm,
                                              Date tkSj,
                                              String sqLy,
                                              String lxDh,
                                              TaxInvoice invoice) {
            this.fpLxDm = fpLxDm;
            this.xxbLx = xxbLx;
            this.sqSm = sqSm;
            this.tkSj = tkSj;
            this.sqLy = sqLy;
            this.lxDh = lxDh;
            this.invoice = invoice;
        }
    }

    public static final class SubmitRubricApplicationResponse implements ResponseValues {

        public final RedInvoiceInfo messageApplyForResponse;

        public SubmitRubricApplicationResponse(RedInvoiceInfo messageApplyForResponse) {
            this.messageApplyForResponse = messageApplyForResponse;
        }
    }
}
