/*
 * Connects the enterprise information view to the use-case registry. start shows the record kept
 * in the shared TaxDeviceStore at once, then queries the current record and shows it if one comes
 * back. Saving and querying run through useCaseHub with callbacks that drop their result once the
 * view is no longer added. The constructor registers itself on the view, so creating the presenter
 * wires the pair.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.EnterpriseInfoSaveUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SaveEnterpriseInfo;
import com.bralevex.tcbox.taxdevice.model.EnterpriseInfo;

public class EnterpriseInfoPresenter implements EnterpriseInfoContract.Presenter {
    private UseCaseRegistry useCaseHub;
    private EnterpriseInfoContract.View2 view;
    private final TaxDeviceStore configData;

    public EnterpriseInfoPresenter(UseCaseRegistry useCaseHub, EnterpriseInfoContract.View2 view, TaxDeviceStore configData) {
        this.useCaseHub = useCaseHub;
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.view.setPresenter(this);
        this.configData = configData;
    }

    @Override
    public void start() {
        // Showing the stored copy first keeps the form filled while the query runs; a query that
        // returns no record leaves it in place.
        view.showEnterpriseInfo(configData.getEnterpriseInfo());
        queryEnterpriseInfo();
    }

    @Override
    public void saveEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        useCaseHub.execute(new SaveEnterpriseInfo.Request(enterpriseInfo), new UseCase.UseCaseCallback<SaveEnterpriseInfo.Response>() {
            @Override
            public void onSuccess(SaveEnterpriseInfo.Response response) {
                if (!view.isActive()) {
                    return;
                }
                view.showSaverResponseInfo("保存成功");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!view.isActive()) {
                    return;
                }
                view.showSaverResponseInfo(errMsg);
            }
        });

    }

    @Override
    public void queryEnterpriseInfo() {
        useCaseHub.execute(new EnterpriseInfoSaveUseCase.EnterpriseInfoSaveRequest(), new UseCase.UseCaseCallback<EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult>() {

            @Override
            public void onSuccess(EnterpriseInfoSaveUseCase.EnterpriseInfoSaveResult response) {
                if (!view.isActive()) {
                    return;
                }
                if (response.enterpriseInfo != null) {
                    view.showEnterpriseInfo(response.enterpriseInfo);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!view.isActive()) {
                    return;
                }
                view.showQueryEnterpriseInfoFailed(errMsg);
            }
        });
    }

    @Override
    public void cancelQueryEnterpriseInfo() {
        // Cancels by use-case class, so only the query stops; a save in progress is not affected.
        useCaseHub.cancel(EnterpriseInfoSaveUseCase.class);
    }
}
