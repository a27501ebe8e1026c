/*
 * Queries the tax device for the invoice stock of one invoice type and returns it split into a
 * current entry and the rest. doRun reports a cancel first. Next it reports an error if the first
 * returned entry has zsyfs 0. Otherwise it passes on the device's error or wraps the list in
 * GpInfoResult. cancel also cancels the device request in progress.
 */
package com.bralevex.tcbox.flashdrawer.taxation.invoice.usecase;

import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.InvoiceStock;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.invoicequery.InvoiceListQuery;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查询发票库存
 */
public class QueryGpInfoUseCase extends UseCase<QueryGpInfoUseCase.GpInfoRequest, QueryGpInfoUseCase.GpInfoResult> {
    private TaxDevice taxService;

    public QueryGpInfoUseCase(TaxDevice taxService) {
        this.taxService = taxService;
    }

    @Override
    protected void doRun(GpInfoRequest requestValues) {
        InvoiceListQuery.InvoiceInfoParam invoiceQueryParam = new InvoiceListQuery.InvoiceInfoParam(requestValues.fpLxDm);
        Response<InvoiceStock> response = taxService.request(invoiceQueryParam);
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "查询已经取消");
            return;
        }

        // The zsyfs check runs before the error check, so a first entry with zsyfs 0 gives this
        // message even when response.error is not OK.
        if (response.valueList != null && !response.valueList.isEmpty()) {
            InvoiceStock invoiceStock = response.valueList.get(0);
            if (invoiceStock.zsyfs == 0) {
                getUseCaseCallback().onError(-1, "没有可用的发票了");
                return;
            }
        }

        if (response.error.isOK()) {
            // valueList may be null here; GpInfoResult then uses a fresh InvoiceStock as current
            // and keeps a null list.
            getUseCaseCallback().onSuccess(new GpInfoResult(response.valueList));
        } else {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        taxService.cancelRequest();
    }

    public static final class GpInfoResult implements UseCase.ResponseValues {
        public final InvoiceStock current;
        public final List<InvoiceStock> gpInfoList;

        public GpInfoResult(List<InvoiceStock> gpInfoList) {
            // With two or more entries, the first becomes current and is removed from the passed
            // list itself, and the rest are then sorted. With zero or one entry, current is a new
            // InvoiceStock and the list is stored unchanged, still holding its one entry.
            if (gpInfoList != null && gpInfoList.size() > 1) {
                this.current = gpInfoList.get(0);
                gpInfoList.remove(0);
                Collections.sort(gpInfoList, syfsComparator);
            } else {
                this.current = new InvoiceStock();
            }
            this.gpInfoList = gpInfoList;
        }

        /**
         * Field initializers run before the constructor body, so this is already set when the
         * constructor sorts. Entries with syfs 0 go first and all other pairs compare equal.
         * Collections.sort is stable, so the other entries keep their order: syfs 5, 0, 3, 0 sorts
         * to 0, 0, 5, 3.
         */
        private Comparator<InvoiceStock> syfsComparator = new Comparator<InvoiceStock>() {
            @Override
            public int compare(InvoiceStock inv1, InvoiceStock inv2) {
                if (inv1.syfs == inv2.syfs) {
                    return 0;
                }
                // 剩余份数为０的, 放到前面
                if (inv1.syfs == 0) {
                    return -1;
                }
                if (inv2.syfs == 0) {
                    return 1;
                }

                return 0;
            }
        };
    }

    public static final class GpInfoRequest implements UseCase.RequestValues {
        public final String fpLxDm;

        public GpInfoRequest(String fpLxDm) {
            this.fpLxDm = fpLxDm;
        }
    }
}
