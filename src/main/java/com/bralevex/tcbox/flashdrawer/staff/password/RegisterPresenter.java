/*
 * Connects the registration page to its use cases. Each code request, registration and company
 * lookup is run by the UseCaseRegistry, and its callback forwards the result only while the view
 * is still active. Lookup results are converted to PurchaserModel in order before reaching the
 * view. Lookup errors become an empty list, which the view ignores. The constructor registers
 * itself with the view, so the view can call back as soon as it exists.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.query.QueryCustomerList;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.PurchaserModel;
import com.bralevex.tcbox.flashdrawer.staff.account.model.RegisterInfo;
import com.bralevex.tcbox.flashdrawer.staff.account.usecase.RegisterUseCase;
import com.bralevex.tcbox.flashdrawer.staff.usecase.CaptchaUseCase;
import com.bralevex.tcbox.model.company.CompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册账号Presenter
 */

public class RegisterPresenter implements RegisterContract.Presenter {
    private final UseCaseRegistry executor;
    private final RegisterContract.View2 view;

    public RegisterPresenter(@NonNull UseCaseRegistry executor, @NonNull RegisterContract.View2 view) {
        // Both arguments are checked at construction, so a null one throws there instead of during
        // a later request.
        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);

        // Hands this presenter to the view, which holds it in mPresenter for all later requests.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * 请求发送验证码
     *
     * @param phoneNumber 手机号
     */
    @Override
    public void sendCaptcha(String phoneNumber) {
        // The returned code is passed to the view as is, and the page compares it with the typed
        // code before submitting.
        executor.execute(CaptchaUseCase.CaptchaParams.registerCode(phoneNumber), new UseCase.UseCaseCallback<CaptchaUseCase.CaptchaResult>() {
            @Override
            public void onSuccess(CaptchaUseCase.CaptchaResult response) {
                // Results that arrive after the view is no longer active are dropped, so no UI is
                // touched.
                if (!view.isActive())
                    return;

                view.setCaptchaValue(response.captcha);
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive())
                    return;

                view.showSendCaptchaFailed(new ErrorInfo(code, error));
            }
        });
    }

    /**
     * 提交注册信息
     *
     * @param registerInfo 注册信息
     */
    @Override
    public void commitRegisterInfo(RegisterInfo registerInfo) {
        executor.execute(new RegisterUseCase.RegisterRequest(registerInfo), new UseCase.UseCaseCallback<RegisterUseCase.RegisterResponse>() {
            @Override
            public void onSuccess(RegisterUseCase.RegisterResponse response) {

                if (!view.isActive())
                    return;

                view.showCommitSuccess();
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive())
                    return;

                view.showCommitFailed(new ErrorInfo(code, error));
            }
        });
    }

    /**
     * 按名称查询公司
     *
     * @param filter 公司名称关键字
     */
    @Override
    public void queryCompanyByName(String filter) {
        executor.execute(new QueryCustomerList.Request(filter), new UseCase.UseCaseCallback<QueryCustomerList.Response>() {
            @Override
            public void onSuccess(QueryCustomerList.Response response) {
                if (!view.isActive())
                    return;

                publishCompanies(response.getCustomerList());
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive())
                    return;

                // A failed lookup publishes an empty list, so the page keeps its current
                // suggestions.
                publishCompanies(new ArrayList<CompanyInfo>());
            }
        });
    }

    /**
     * 通知显示公司列表
     *
     * @param companies 公司列表
     */
    private void publishCompanies(List<CompanyInfo> companies) {
        // Preserves the order of the results, which the page relies on to match adapter positions
        // to companies.
        List<PurchaserModel> list = new ArrayList<>();
        for (CompanyInfo company : companies)
            list.add(toCompanyViewModel(company));

        view.setCompanyList(list);
    }

    /**
     * 转换CompanyInfo为PurchaserModel
     *
     * @param company 公司信息对象
     * @return PurchaserModel对象
     */
    private PurchaserModel toCompanyViewModel(CompanyInfo company) {
        return new PurchaserModel(company.name, company.taxCode, company.phone);
    }

    @Override
    public void cancelLastAction() {
        // Passes null to the registry's cancel, leaving it to the registry to decide what is
        // cancelled.
        executor.cancel(null);
    }
}
