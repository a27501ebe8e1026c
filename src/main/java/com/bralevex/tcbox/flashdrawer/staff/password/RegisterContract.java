/*
 * Declares the presenter and view interfaces for registration: the presenter sends a captcha,
 * commits a RegisterInfo, queries companies by name and cancels the last action, while the view
 * receives the captcha, commit success or failure, a list of PurchaserModel entries, and a single
 * PurchaserModel to show.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.staff.account.model.RegisterInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;

public final class RegisterContract {

    /**
     * Package-private like the other contracts here, so only this package can implement it.
     */
    interface Presenter extends BasePresenter {
        void sendCaptcha(String phone);

        void commitRegisterInfo(RegisterInfo type);

        void queryCompanyByName(String value);

        void cancelLastAction();
    }

    public interface View2 extends BaseView<Presenter> {
        void setCaptchaValue(String captcha);

        void showSendCaptchaFailed(ErrorInfo error);

        void showCommitSuccess();

        void showCommitFailed(ErrorInfo error);

        void setCompanyList(List<PurchaserModel> purchaserList);

        void showCompany(PurchaserModel purchaser);
    }
}
