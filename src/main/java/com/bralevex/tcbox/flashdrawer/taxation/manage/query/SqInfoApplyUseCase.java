/*
 * Submits authorization info to the remote registration service and reacts to the reply code.
 * Depending on that code, it confirms the registration, writes a returned registration code into
 * the tax device, and records in local settings whether the info counts as applied. doRun sends
 * stage 0; code 91 leads to confirmSqInfo with stage 1. A clean stage-1 reply is a registration
 * code, which setRegisterCode writes to the device before re-querying the info with type 1.
 * saveApplied keeps the applied flag in TaxDeviceSettings. Queried info is cached into the host's
 * disk info only while that copy is not yet valid.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.client.service.RegistrationRequest;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.request.impl.SqInfoQuery;
import com.bralevex.tcbox.taxdevice.request.impl.SqInfoSetting;
import com.bralevex.tcbox.taxdevice.model.SqInfo;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;

public class SqInfoApplyUseCase extends UseCase<SqInfoApplyUseCase.SqInfoApplyRequest, SqInfoApplyUseCase.SqInfoApplyResult> {

    private final Requester connector;
    private final TaxDevice taxHost;

    public SqInfoApplyUseCase(TaxDevice taxHost, Requester connector) {
        this.taxHost = taxHost;
        this.connector = connector;
    }

    @Override
    protected void doRun(SqInfoApplyRequest requestValues) {
        SqInfo sqInfo = requestValues.sqInfo;
        // The second argument is 0 for this first submission; confirmSqInfo resends the same info
        // with 1.
        Response<SqInfo> response = connector.request(new RegistrationRequest.RegistrationArgs(sqInfo, 0));

        // Cancellation is noticed only here, after the blocking call returns, and is reported as
        // -21.
        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "操作已经取消");
            return;
        }

        ErrorInfo error = response.error;
        if (error.hasError()) {
            // Code 91 goes on to the stage-1 request instead of failing, and code 90 is treated as
            // already applied. Both branches return before the saveApplied at the end of doRun.
            if (error.code == 91) {
                // 再进行确认注册
                confirmSqInfo(sqInfo);
                return;
            } else if (error.code == 90) {
                sqInfo.applied = true;
                getUseCaseCallback().onSuccess(new SqInfoApplyResult(sqInfo));
                return;
            } else {
                // Any other error reaches the callback and then falls through to saveApplied with
                // whatever applied value the caller's sqInfo already held.
                getUseCaseCallback().onError(error.code, error.text);
            }
        } else {
            sqInfo.applied = true;
            getUseCaseCallback().onSuccess(new SqInfoApplyResult(sqInfo));
        }
        saveApplied(sqInfo.applied);
    }

    private void confirmSqInfo(SqInfo sqInfo) {
        Response<String> response = connector.request(new RegistrationRequest.RegistrationArgs(sqInfo, 1));

        if (isCanceled()) {
            getUseCaseCallback().onError(-21, "操作已经取消");
            return;
        }

        ErrorInfo error = response.error;
        // Every error in this stage still ends in onSuccess. Codes 90 and 91 mark the info applied
        // and any other code marks it not applied. For example, code 90 yields applied true; code
        // 5 yields applied false.
        if (error.hasError()) {
            if (error.code == 90 || error.code == 91) {
                sqInfo.applied = true;
            } else {
                sqInfo.applied = false;
            }
            getUseCaseCallback().onSuccess(new SqInfoApplyResult(sqInfo));
        } else {
            // A clean reply carries the registration code. The info stays not applied because that
            // code still has to be set on the device.
            sqInfo.applied = false;
            setRegisterCode(response.value);
        }
        saveApplied(sqInfo.applied);
    }

    private void setRegisterCode(String registerCode) {
        // Writes the registration code to the device identified by the host's DeviceInfo id.
        Response<?> response = taxHost.request(new SqInfoSetting.SqInfoSettingArgs(
                taxHost.getDeviceInfo().id, 1, registerCode));

        if (isCanceled()) {
            // A cancel at this stage reports -1, not the -21 used by the earlier stages.
            getUseCaseCallback().onError(-1, "设置注册码已经取消");
            return;
        }

        ErrorInfo error = response.error;
        if (error.isOK()) {
            // 重新设置注册码后，保存为未申请状态
            saveApplied(false);

            // The info is read back from the device with type 1, so the callback receives the
            // device state after the code was set rather than the submitted object.
            Response<SqInfo> resQuery = querySqInfo(1);
            ErrorInfo queryError = resQuery.error;
            if (queryError.hasError()) {
                getUseCaseCallback().onError(queryError.code, queryError.text);
                return;
            }
            cacheSqInfo(resQuery.value);

            // 由于设置注册了,因此查询一次注册信息，然后将申请信息返回发送给界面
            getUseCaseCallback().onSuccess(new SqInfoApplyResult(resQuery.value));
        } else {
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    private void cacheSqInfo(SqInfo sqInfo) {
        TaxDiskInfo taxInfo = BaseAppContext.getInstance().getTaxHost().getTaxDiskInfo();
        // Only fills disk info that holds no valid sq info yet. An existing valid entry is never
        // overwritten, and an invalid query result is ignored.
        if (!taxInfo.isSqInfoValid() && sqInfo.isValid()) {
            taxInfo.updateSqInfo(sqInfo);
        }
    }

    private Response<SqInfo> querySqInfo(int sqlx) {
        return taxHost.request(new SqInfoQuery.SqInfoQueryArgs(sqlx));
    }

    /**
     * Reads the stored TaxDiskInfo, changes only the applied flag of its sqInfo, then writes the
     * settings back.
     */
    private void saveApplied(boolean applied) {
        TaxDeviceSettings deviceSettings = TaxDeviceSettings.getInstance();
        TaxDiskInfo taxDiskInfo = deviceSettings.getTaxDiskInfo();
        taxDiskInfo.sqInfo.applied = applied;
        deviceSettings.setTaxDiskInfo(deviceSettings.getTaxDiskInfo());
    }

    /**
     * Empty, so a running request is not interrupted; cancellation only takes effect at the
     * isCanceled checks after each call.
     */
    @Override
    protected void onCancel() {

    }

    public static final class SqInfoApplyRequest implements UseCase.RequestValues {
        /**
         * Mutable: doRun and confirmSqInfo set its applied flag, and it is the object returned in
         * most results.
         */
        public final SqInfo sqInfo;

        public SqInfoApplyRequest(SqInfo sqInfo) {
            this.sqInfo = sqInfo;
        }
    }

    public static final class SqInfoApplyResult implements UseCase.ResponseValues {
        public final SqInfo sqInfo;

        public SqInfoApplyResult(SqInfo sqInfo) {
            this.sqInfo = sqInfo;
        }
    }

}
