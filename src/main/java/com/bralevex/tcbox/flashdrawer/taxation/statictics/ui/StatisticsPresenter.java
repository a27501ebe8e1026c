/*
 * Runs the invoice summary use case for an invoice code and a start and end number through the
 * registry, and hands the outcome to the view only while the view reports itself active. On
 * success it reshapes the returned statistics in place: five per-tax-rate lists are merged into
 * one display row per formatted rate, and each list fills its own amount and tax pair of fields on
 * that row. A total row built from the summary's aggregate fields is then put first. Rows are
 * matched by their rate label text, so the labels act as keys until a final pass appends a suffix
 * to them.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.statictics.summary.InvoiceSummaryUseCase;
import com.bralevex.tcbox.taxation.model.InvoiceAmountSummary;
import com.bralevex.tcbox.taxation.model.InvoiceStatistics;

import java.util.List;

public class StatisticsPresenter implements StatisticsContract.Presenter {
    // 用例执行器
    private UseCaseRegistry executor;
    /**
     * Guaranteed non-null by the constructor; both callbacks check isActive before touching it.
     */
    private StatisticsContract.View2 view;

    /**
     * Only the view is null-checked; the presenter passes itself to the view before the
     * constructor returns, so the view may call back into it right away.
     */
    public StatisticsPresenter(UseCaseRegistry executor, StatisticsContract.View2 view) {
        this.executor = executor;
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void doQueryFpHzXx(String invoiceCode, int startNo, int endNo) {
        // Both callbacks discard their outcome when the view is no longer active, so a query that
        // finishes after the screen has gone does nothing.
        executor.execute(new InvoiceSummaryUseCase.Params(invoiceCode, startNo, endNo),
                new UseCase.UseCaseCallback<InvoiceSummaryUseCase.Result>() {
                    @Override
                    public void onSuccess(InvoiceSummaryUseCase.Result result) {
                        if (view.isActive()) {
                            // buildSummary changes result.fpHzXx in place and returns that same
                            // object.
                            view.showStatisticsInfo(buildSummary(result.fpHzXx));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (!view.isActive()) return;
                        view.showQueryInfoError(message);
                    }
                });

    }

    @Override
    public void cancelQueryFpHzXx() {
        // Cancellation is keyed by the use case class, not by one particular request.
        executor.cancel(InvoiceSummaryUseCase.class);
    }


    /**
     * Returns the input object with xxqkModels rebuilt. Rows appear in the order each rate is
     * first seen across the lists xxzf, xxzs, xxff, xxfs, sjxs, with the total row placed ahead of
     * them all.
     */
    private InvoiceStatistics buildSummary(InvoiceStatistics invoiceSummary) {
        List<InvoiceAmountSummary> fpxxzts = invoiceSummary.xxqkModels;
        // The existing list is emptied and reused rather than replaced, so rows from any earlier
        // content never survive into the rebuilt list.
        fpxxzts.clear();
        List<InvoiceStatistics.TaxRateSummary> output_void_summary =
                invoiceSummary.xxzf;
        List<InvoiceStatistics.TaxRateSummary> output_zero_summary =
                invoiceSummary.xxzs;
        List<InvoiceStatistics.TaxRateSummary> output_z_summary =
                invoiceSummary.xxff;
        List<InvoiceStatistics.TaxRateSummary> output_negative_summary =
                invoiceSummary.xxfs;
        List<InvoiceStatistics.TaxRateSummary> output_sale_summary =
                invoiceSummary.sjxs;


        // Each loop takes the same steps: find the row for the entry's rate, create it if absent,
        // then set only this list's amount and tax pair. For example, if xxzf and xxzs both hold
        // rate 0.13, they share one row. A rate that appears only in sjxs gets a row whose other
        // pairs keep their defaults.
        for (int i = 0; i < output_void_summary.size(); i++) {
            InvoiceStatistics.TaxRateSummary tempSummary = output_void_summary.get(i);
            // The lookup is by label, so a rate repeated within one list overwrites the same row,
            // and the later entry wins.
            InvoiceAmountSummary temp = findRowByRate(tempSummary.sl, fpxxzts);
            if (temp == null) {
                temp = new InvoiceAmountSummary();
                // The label is formatTaxRate applied to the rate multiplied by 100, followed by
                // "%"; a rate of 0.06 is passed in as 6.0.
                temp.slName = TaxNumberFormat.getInstance().formatTaxRate(tempSummary.sl * 100f) + "%";
                fpxxzts.add(temp);
            }
            temp.xxzfje = TaxNumberFormat.getInstance().formatAmount(tempSummary.hjje);
            temp.xxzfse = TaxNumberFormat.getInstance().formatAmount(tempSummary.hjse);

        }

        for (int i = 0; i < output_zero_summary.size(); i++) {
            InvoiceStatistics.TaxRateSummary temp = output_zero_summary.get(i);
            InvoiceAmountSummary proxy = findRowByRate(temp.sl, fpxxzts);
            if (proxy == null) {
                proxy = new InvoiceAmountSummary();
                proxy.slName = TaxNumberFormat.getInstance().formatTaxRate(temp.sl * 100f) + "%";
                fpxxzts.add(proxy);
            }
            proxy.xxzsje = TaxNumberFormat.getInstance().formatAmount(temp.hjje);
            proxy.xxzsse = TaxNumberFormat.getInstance().formatAmount(temp.hjse);
        }

        for (int i = 0; i < output_z_summary.size(); i++) {
            InvoiceStatistics.TaxRateSummary temp = output_z_summary.get(i);
            InvoiceAmountSummary proxy = findRowByRate(temp.sl, fpxxzts);
            if (proxy == null) {
                proxy = new InvoiceAmountSummary();
                proxy.slName = TaxNumberFormat.getInstance().formatTaxRate(temp.sl * 100f) + "%";
                fpxxzts.add(proxy);
            }
            proxy.xxffje = TaxNumberFormat.getInstance().formatAmount(temp.hjje);
            proxy.xxffse = TaxNumberFormat.getInstance().formatAmount(temp.hjse);
        }

        for (int i = 0; i < output_negative_summary.size(); i++) {
            InvoiceStatistics.TaxRateSummary temp = output_negative_summary.get(i);
            InvoiceAmountSummary proxy = findRowByRate(temp.sl, fpxxzts);
            if (proxy == null) {
                proxy = new InvoiceAmountSummary();
                proxy.slName = TaxNumberFormat.getInstance().formatTaxRate(temp.sl * 100f) + "%";
                fpxxzts.add(proxy);
            }
            proxy.xxfsje = TaxNumberFormat.getInstance().formatAmount(temp.hjje);
            proxy.xxfsse = TaxNumberFormat.getInstance().formatAmount(temp.hjse);
        }

        // Last merge pass; the same find-or-create steps apply, filling the sjxsje and sjxxse
        // pair.
        for (int i = 0; i < output_sale_summary.size(); i++) {
            InvoiceStatistics.TaxRateSummary temp = output_sale_summary.get(i);
            InvoiceAmountSummary proxy = findRowByRate(temp.sl, fpxxzts);
            if (proxy == null) {
                proxy = new InvoiceAmountSummary();
                proxy.slName = TaxNumberFormat.getInstance().formatTaxRate(temp.sl * 100f) + "%";
                fpxxzts.add(proxy);
            }
            proxy.sjxsje = TaxNumberFormat.getInstance().formatAmount(temp.hjje);
            proxy.sjxxse = TaxNumberFormat.getInstance().formatAmount(temp.hjse);

        }
        // The total row takes its values from the summary's own aggregate fields and is not summed
        // from the rate rows, so it shows whatever the source reported.
        InvoiceAmountSummary total = new InvoiceAmountSummary();
        total.sjxsje = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.sjxsje);
        total.sjxxse = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.sjxsse);
        total.xxfsje = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.fsfpljje);
        total.xxfsse = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.fsfpljse);
        total.xxffje = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.fffpljje);
        total.xxffse = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.fffpljse);
        total.xxzsje = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.zsfpljje);
        total.xxzsse = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.zsfpljse);
        total.xxzfje = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.zffpljje);
        total.xxzfse = TaxNumberFormat.getInstance().formatAmount(invoiceSummary.zffpljse);
        // This label has no "%", so the suffix pass below leaves it unchanged.
        total.slName = "合计";
        // Inserted only after every merge loop has run, so findRowByRate can never match the total
        // row, and the total displays first.
        fpxxzts.add(0, total);
        invoiceSummary.xxqkModels = fpxxzts;
        // The suffix is added only after all matching is done. Adding it earlier would make the
        // labels differ from what findRowByRate compares against, and every rate would get a
        // duplicate row.
        for(int i =0;i<invoiceSummary.xxqkModels.size();i++) {
            InvoiceAmountSummary summary = invoiceSummary.xxqkModels.get(i);
            if(summary.slName.contains("%")){
                summary.slName= summary.slName+"(税率)";
            }
        }
        return invoiceSummary;
    }

    /**
     * Linear scan that returns the first row whose label equals the label this rate would be
     * given, or null. It must use the same formatting as row creation, or no existing row would
     * ever match.
     */
    private InvoiceAmountSummary findRowByRate(double taxRate, List<InvoiceAmountSummary> fpxxzts) {
        InvoiceAmountSummary needed = null;
        for (int i = 0; i < fpxxzts.size(); i++) {
            if (fpxxzts.get(i).slName.equals
                    (TaxNumberFormat.getInstance().formatTaxRate(taxRate * 100f) + "%")) {
                needed = fpxxzts.get(i);
                break;
            }
        }
        return needed;
    }


}
