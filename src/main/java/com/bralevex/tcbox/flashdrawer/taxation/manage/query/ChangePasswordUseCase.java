/*
 * Changes one of three passwords on the tax device. Once the device accepts the change, the new
 * value is written both into the locally stored settings and into the device's own parameters.
 * doRun picks the request parameters from the password type and sends them through the TaxDevice.
 * Only when the error is OK does it save twice and then report success; otherwise it passes the
 * device's error code and text to the callback. Both save paths share assignPasswordField, which
 * maps the type constant onto the matching TaxDiskParams field.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.query;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.protocol.api.RequestService;
import com.bralevex.tcbox.taxdevice.request.impl.BgzsklRequest;
import com.bralevex.tcbox.taxdevice.request.impl.KlbgRequest;
import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;

/**
 * 用例: 修改密码
 */
public class ChangePasswordUseCase extends UseCase<ChangePasswordUseCase.ChangePasswordRequest,
        ChangePasswordUseCase.ChangePasswordResult> {

    /**
     * Device that receives the change request; savePasswordToDevice also reads and writes its
     * parameters.
     */
    private TaxDevice taxHost;

    public ChangePasswordUseCase(TaxDevice taxHost) {
        this.taxHost = taxHost;
    }

    @Override
    protected void doRun(ChangePasswordRequest requestValues) {
        RequestService.RequestParams params;
        int pwdType = requestValues.pwdType;
        // Only PWD_ZS uses the Bgzskl request, which carries just the old and new password. Every
        // other value goes through the Klbg request, which also carries skpbh; that covers
        // PWD_SKP, PWD_BSP and any unknown type.
        if (pwdType == ChangePasswordRequest.PWD_ZS) {
            params = new BgzsklRequest.BgzsklParams(requestValues.pwd, requestValues.newPwd);
        } else {
            params = new KlbgRequest.KlbgParams(requestValues.pwd, requestValues.newPwd, requestValues.skpbh);
        }
        Response<?> response = taxHost.request(params);
        ErrorInfo error = response.error;
        // Both saves run before the callback, so a listener already finds the new password stored.
        // Local settings are written first, then the device parameters.
        if (error.isOK()) {
            // 保存数据到本地和设备
            savePasswordLocal(pwdType, requestValues.newPwd);
            savePasswordToDevice(pwdType, requestValues.newPwd);

            // 返回修改成功的消息
            ChangePasswordResult result = new ChangePasswordResult(pwdType);
            getUseCaseCallback().onSuccess(result);
        } else {
            // 返回修改失败的消息
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    private void savePasswordLocal(int pwdType, String newPwd) {
        TaxDeviceSettings params = TaxDeviceSettings.getInstance();
        TaxDiskParams taxDiskParams = params.getTaxDeviceParams();
        // When the stored parameters are not valid, the local copy is left as it was and nothing
        // is written back.
        if (!taxDiskParams.isValid()) {
            return;
        }
        // An unknown pwdType changes no field, but the parameters are still written back
        // unchanged.
        assignPasswordField(taxDiskParams, pwdType, newPwd);
        params.setTaxDeviceParams(taxDiskParams);
    }

    private void savePasswordToDevice(int pwdType, String newPwd) {
        TaxDiskParams taxDiskParams = taxHost.getTaxDeviceInfo();
        // The same validity rule applies to the device side: invalid parameters are neither
        // changed nor sent back.
        if (!taxDiskParams.isValid()) {
            return;
        }
        assignPasswordField(taxDiskParams, pwdType, newPwd);
        taxHost.setTaxDiskParams(taxDiskParams);
    }

    /**
     * Example: pwdType 2 writes bspkl and pwdType 0 writes sksbkl. Any other value falls to
     * default and leaves params untouched.
     */
    private void assignPasswordField(TaxDiskParams params, int pwdType, String newPwd) {
        switch(pwdType) {
            case ChangePasswordRequest.PWD_SKP:
                params.sksbkl = newPwd;
                break;
            case ChangePasswordRequest.PWD_ZS:
                params.zskl = newPwd;
                break;
            case ChangePasswordRequest.PWD_BSP:
                params.bspkl = newPwd;
                break;
            default:
                break;
        }
    }

    // 参数类
    public static final class ChangePasswordRequest implements UseCase.RequestValues {
        /**
         * Values of pwdType. They choose both the request kind in doRun and the field updated in
         * assignPasswordField.
         */
        public static final int PWD_SKP = 0;
        public static final int PWD_ZS = 1;
        public static final int PWD_BSP = 2;
        public final int pwdType;
        public final String pwd;
        public final String newPwd;
        /**
         * Sent only with the Klbg request; ignored when pwdType is PWD_ZS.
         */
        public final String skpbh;

        public ChangePasswordRequest(int pwdType, String pwd, String newPwd, String skpbh) {
            this.pwdType = pwdType;
            this.pwd = pwd;
            this.newPwd = newPwd;
            this.skpbh = skpbh;
        }
    }

    // 结果类
    public static final class ChangePasswordResult implements UseCase.ResponseValues {
        /**
         * Echoes the type that was changed, so the caller can tell which password now differs.
         */
        private final int pwdType;

        public ChangePasswordResult(int pwdType) {
            this.pwdType = pwdType;
        }

        public int getPasswordType() {
            return pwdType;
        }
    }

}
