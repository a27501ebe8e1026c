/*
 * Queries authorization info from the tax device and, if it is not registered yet but was applied
 * earlier, pushes it through remote registration. The applied flag is kept in TaxDeviceSettings
 * between runs. Unlike the apply use case, the helpers return a Response instead of calling back.
 * As a result, doRun makes exactly one callback: either the query error, or the outcome of the
 * query or the apply. applySqInfo sends stage 1 of the registration, and a clean reply is a
 * registration code. setRegisterCode writes that code to the device and re-queries with type 1.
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

public class SqInfoQueryUseCase extends UseCase<SqInfoQueryUseCase.SqInfoQueryRequest, SqInfoQueryUseCase.SqInfoQueryResult> {

    private final Requester connector;
    private final TaxDevice taxHost;

    public SqInfoQueryUseCase(TaxDevice taxHost, Requester connector) {
        this.taxHost = taxHost;
        this.connector = connector;
    }

    @Override
    protected void doRun(SqInfoQueryRequest requestValues) {
        // sqlx goes straight to the device query; the re-query after setting a code always uses
        // type 1.
        Response<SqInfo> response = querySqInfo(requestValues.sqlx);
        if (response.error.hasError()) {
            getUseCaseCallback().onError(response.error.code, response.error.text);
        } else {
            SqInfo sqInfo = response.value;
            // 取本地存储的数据来判断是否已申请
            sqInfo.applied = isApplied();

            // 如果已经是注册的，不用进行申请
            if (sqInfo.sqmzt != 1) {
                // 用户申请未注册，请求申请
                if (sqInfo.applied) {
                    // Only info that is unregistered and already applied goes on to registration,
                    // and its outcome replaces response. Example: sqmzt 0 with stored applied true
                    // takes this path, while sqmzt 0 with applied false returns the queried info
                    // as is.
                    response = applySqInfo(sqInfo);
                }
            } else {
                // 查询显示已经注册了，则清除保存的申请状态
                saveApplied(false);
            }

            // 将授权信息缓存起来
            cacheSqInfo(sqInfo);

            // The single callback of a successful query: it reports either the queried info or
            // what the apply step returned.
            if (response.error.hasError()) {
                getUseCaseCallback().onError(response.error.code, response.error.text);
            } else {
                getUseCaseCallback().onSuccess(new SqInfoQueryResult(response.value));
            }
        }
    }

    private Response<SqInfo> applySqInfo(SqInfo sqInfo) {
        Response<String> response = connector.request(new RegistrationRequest.RegistrationArgs(sqInfo, 1));

        if (isCanceled()) {
            // Cancellation becomes an error Response with code -21, so doRun's single callback
            // delivers it.
            return new Response<>(new ErrorInfo(-21, "操作已经取消"));
        }

        ErrorInfo error = response.error;
        if (error.hasError()) {
            // Errors 91 and 90 count as applied; any other error counts as not applied. Every
            // error path here still returns an OK response holding the submitted info.
            if (error.code == 91 || error.code == 90) {
                sqInfo.applied = true;
            } else {
                sqInfo.applied = false;
            }
            saveApplied(sqInfo.applied);
            return new Response<>(sqInfo, ErrorInfo.OK);
        } else {
            // A clean reply is the registration code, so the info is not applied yet; the result
            // becomes whatever setRegisterCode returns.
            sqInfo.applied = false;
            return setRegisterCode(response.value);
        }
    }

    private Response<SqInfo> setRegisterCode(String registerCode) {
        Response<?> response = taxHost.request(new SqInfoSetting.SqInfoSettingArgs(
                taxHost.getDeviceInfo().id, 1, registerCode));

        if (isCanceled()) {
            // -1 here, versus -21 in applySqInfo.
            return new Response<>(new ErrorInfo(-1, "设置注册码已经取消"));
        }

        ErrorInfo error = response.error;
        if (error.isOK()) {
            // 重新设置注册码后，保存为未申请状态，再重新查询
            saveApplied(false);

            // The type 1 re-query gives the caller the device state after the code was written.
            Response<SqInfo> resQuery = querySqInfo(1);
            ErrorInfo queryError = resQuery.error;
            if (queryError.hasError()) {
                return new Response<>(queryError);
            }

            cacheSqInfo(resQuery.value);
            return new Response<>(resQuery.value, ErrorInfo.OK);
        } else {
            return new Response<>(error);
        }
    }

    private void cacheSqInfo(SqInfo sqInfo) {
        TaxDiskInfo taxInfo = BaseAppContext.getInstance().getTaxHost().getTaxDiskInfo();
        // Fills only disk info that lacks valid sq info, and only from a valid query result; an
        // existing valid entry is kept.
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
     * Reads the flag kept in local settings; together with sqmzt it decides whether doRun
     * registers.
     */
    private boolean isApplied() {
        return TaxDeviceSettings.getInstance().getTaxDiskInfo().sqInfo.applied;
    }

    @Override
    protected void onCancel() {
        // Asks the device to abort its pending request. The remote registration call is affected
        // only through the isCanceled checks.
        taxHost.cancelRequest();
    }

    public static final class SqInfoQueryRequest implements UseCase.RequestValues {
        /**
         * Query type forwarded to the device on the first query of each run.
         */
        public final int sqlx;

        public SqInfoQueryRequest(int sqlx) {
            this.sqlx = sqlx;
        }
    }

    public static final class SqInfoQueryResult implements UseCase.ResponseValues {
        public final SqInfo sqInfo;

        public SqInfoQueryResult(SqInfo sqInfo) {
            this.sqInfo = sqInfo;
        }
    }

}
