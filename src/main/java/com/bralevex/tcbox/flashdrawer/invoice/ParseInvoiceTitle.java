/*
 * Parses raw QR code bytes into an InvoiceTitle using the parser held by the BaseAppContext
 * singleton. It reports either the parsed title or an error through the use case callback.
 */
package com.bralevex.tcbox.flashdrawer.invoice;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.invoice.model.title.InvoiceTitle;

/**
 * <h2> 解析发票抬头二维码</h2>
 */
public class ParseInvoiceTitle extends UseCase<ParseInvoiceTitle.Request, ParseInvoiceTitle.Response> {

    @Override
    protected void doRun(Request request) {

        // A null parse result is treated as unsupported QR data and reported as error code -1.
        InvoiceTitle title = BaseAppContext.getInstance().getInvoiceTitleParser().parse(request.qrCodeData);

        if (title == null) {
            getUseCaseCallback().onError(-1, "暂不支持此二维码的数据");
        } else {
            getUseCaseCallback().onSuccess(new Response(title));
        }
    }

    public static class Request implements RequestValues {

        private byte[] qrCodeData;

        public Request(byte[] qrCodeData) {
            this.qrCodeData = qrCodeData;
        }
    }

    public static class Response implements ResponseValues {

        public InvoiceTitle title;

        public Response(InvoiceTitle title) {
            this.title = title;
        }
    }

}
