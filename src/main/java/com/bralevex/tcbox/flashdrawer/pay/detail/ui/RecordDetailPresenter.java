/*
 * Runs the order query and refund use cases for the record detail view through useCaseHandler and
 * reports each outcome back through View2. Every call builds a new request but reuses the
 * PaymentQuery or RefundPayment instance created in the constructor.
 */
package com.bralevex.tcbox.flashdrawer.pay.detail.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseHandler;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.PaymentQuery;
import com.bralevex.tcbox.flashdrawer.pay.usecase.RefundPayment;

public class RecordDetailPresenter implements RecordDetailContract.Presenter {
    private static final String TAG = RecordDetailPresenter.class.getSimpleName();
    private final UseCaseHandler useCaseHandler;
    private RecordDetailContract.View2 view;
    private PaymentQuery queryOrderUseCase;
    private RefundPayment refundOrderUseCase;

    public RecordDetailPresenter(@NonNull RecordDetailContract.View2 view, @NonNull UseCaseHandler useCaseHandler) {
        this.view = Preconditions.checkNotNull(view);
        // setPresenter runs before useCaseHandler is assigned, so the view must not start a
        // request from inside setPresenter.
        this.view.setPresenter(this);
        this.useCaseHandler = Preconditions.checkNotNull(useCaseHandler);
        queryOrderUseCase = new PaymentQuery();
        refundOrderUseCase = new RefundPayment();
    }

    @Override
    public void start() {

    }

    /**
     * 查询订单
     *
     * @param billcode 商户单号
     */
    public void doQueryorder(String billcode) {
        PaymentQuery.PaymentQueryRequest request = new PaymentQuery.PaymentQueryRequest(
                billcode
        );
        // On success the OrderResult is taken from response.returnValue.value and passed to
        // update. On error only the message reaches the view, and errorCode is dropped.
        this.useCaseHandler.execute(queryOrderUseCase, request,
                new UseCase.UseCaseCallback<PaymentQuery.PaymentQueryResponse>() {
                    @Override
                    public void onSuccess(PaymentQuery.PaymentQueryResponse response) {
                        OrderResult orderResult = response.returnValue.value;
                        view.update(orderResult);
                    }

                    @Override
                    public void onError(int errorCode, String err) {
                        view.onFail(err);
                    }
                });
    }

    /**
     * 退款
     */
    public void doRefundorder(String orderNumber, String refundAmount) {
        // refundAmount is the raw text from the refund dialog and is forwarded unchanged in the
        // request.
        RefundPayment.RefundPaymentRequest request = new RefundPayment.RefundPaymentRequest(orderNumber, refundAmount);
        this.useCaseHandler.execute(refundOrderUseCase, request, new UseCase.UseCaseCallback<RefundPayment.RefundPaymentResponse>() {
            @Override
            public void onSuccess(RefundPayment.RefundPaymentResponse response) {
                // The response value is only logged; the view is told of success without any data,
                // and RecordDetailFragment re-queries to get the new order state.
                Log.i(TAG, "onSuccess: " + response.returnValue.value.toString());
                view.onSuccess();
            }

            @Override
            public void onError(int errorCode, String err) {
                view.onFail(err);
            }
        });
    }
}
