/*
 * Sends a cancellation request for one invoice code and number to the tax device and reports the
 * device's answer through the use case callback. doRun reads the disk info and device parameters
 * from the host and requires a non-empty nsrSbh. It takes the drawer name from the enterprise
 * settings, builds the request XML with TaxDeviceXml, sends it with requestByXml and parses the
 * reply. Request carries the invoice fields in, and Response wraps the first parsed
 * InvalidInvoiceEntity. Each branch of doRun ends in one onSuccess or onError call.
 */
package com.bralevex.tcbox.flashdrawer.invoice.invalid.domain.usecase;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.invoice.model.InvalidInvoiceEntity;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.List;

/**
 * 作废发票业务
 */
public class CancelInvalidInvoiceUseCase extends UseCase<CancelInvalidInvoiceUseCase.Request, CancelInvalidInvoiceUseCase.Response> {

    /**
     * Device used both to read disk and device info and to send the request XML; set once in the
     * constructor.
     */
    private TaxDevice host;

    public CancelInvalidInvoiceUseCase(@NonNull TaxDevice host) {
        // Guava's checkNotNull throws NullPointerException with this message, so the use case
        // cannot be built without a device.
        this.host = Preconditions.checkNotNull(host, "taxDiskHost cannot be null!");
    }
    @Override
    protected void doRun(Request requestValues) {

        TaxDiskInfo diskInfo = host.getTaxDiskInfo();
        TaxDiskParams diskParams = host.getTaxDeviceInfo();

        // Without a non-empty nsrSbh no request is built, and the else branch reports error -1.
        if (diskInfo != null && !diskInfo.nsrSbh.isEmpty()) {

            String drawer = TaxDeviceSettings.getInstance().getEnterpriseInfo().drawer.drawer;

            String reqXml = TaxDeviceXml.buildNullInvoiceCalcel(diskParams, diskInfo.nsrSbh, drawer,
                    requestValues.getInvoiceCode(), requestValues.getInvoiceNumber(), requestValues.getType(), requestValues.reason, requestValues.remark);
            String respXml = host.requestByXml(reqXml);

            // An empty reply is reported as error -1 and is not parsed.
            if (respXml.isEmpty()) {
                getUseCaseCallback().onError(-1, "请求失败");
            }
            else {
                List<InvalidInvoiceEntity> entities = TaxDeviceXml.parseNullInvoiceNumberResult(respXml);
                // Only the first parsed entity decides the outcome: errorNo 0 means success, and
                // any other value is forwarded as the error code together with the entity's
                // errorMessage.
                InvalidInvoiceEntity entity = entities.get(0);
                if (entity.errorNo == 0) {
                    Response response = new Response(entity);
                    getUseCaseCallback().onSuccess(response);
                }
                else {
                    getUseCaseCallback().onError(entity.errorNo,entity.errorMessage);
                }
            }
        }
        else {
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
        }
    }

    public final static class Request implements UseCase.RequestValues {

        String invoiceCode;
        String invoiceNumber;
        int type;
        String reason;
        String remark;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Request(String invoiceCode, String invoiceNumber, int type, String reason) {
            this.invoiceCode = invoiceCode;
            this.invoiceNumber = invoiceNumber;
            this.type = type;
            this.reason = reason;
        }

        public Request(String invoiceCode, String invoiceNumber, int type, String reason, String remark) {
            this.invoiceCode = invoiceCode;
            this.invoiceNumber = invoiceNumber;
            this.type = type;
            this.remark = remark;
            this.reason = reason;
        }

        public String getInvoiceCode() {
            return invoiceCode;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getZfr() {
            return zfr;
        }

        String zfr;
    }

    public final static class Response implements UseCase.ResponseValues {

        /**
         * The default entity is always replaced by the constructor argument.
         */
        private InvalidInvoiceEntity entity = new InvalidInvoiceEntity();

        public Response(InvalidInvoiceEntity entity) {
            this.entity = entity;
        }

        public InvalidInvoiceEntity getNullInvoiceEntity() {
            return entity;
        }

    }
}
