package com.bralevex.tcbox.flashdrawer.taxation.jksj.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.JkSjQueryUpload;
import com.bralevex.tcbox.taxdevice.api.DeviceInfoProvider;

import java.util.List;

/**
 * Listens to user actions from the UI ({@link JkSjFragment}), retrieves the data and updates the
 * UI.
 */
public final class JkSjPresenterImpl implements JkSjContract.JkSjPresenter {

    private final UseCaseRegistry useCaseHub;
    private final JkSjContract.JkSjView view;

    private DeviceInfoProvider taxDevice;
    private List<String> fpLxDmList;

    public JkSjPresenterImpl(UseCaseRegistry useCaseHub, JkSjContract.JkSjView view) {
        this.useCaseHub = Preconditions.checkNotNull(useCaseHub);

        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);

        // The device info provider is fetched once, when the presenter is created.
        taxDevice = BaseAppContext.getInstance().getTaxHostInfo();
    }

    /**
     * Open the useCase to start interact with
     * TaxDisk to retrieve the "JKSJ" information for each "fpLxDm".
     */
    @Override
    public void queryJkSj() {
        // fpLxDmList is null until start() has run, so start() must come first. An empty list is
        // passed back to the view, which closes the page.
        if (fpLxDmList.isEmpty()) {
            view.showFpLxDmList(fpLxDmList);
        } else {
            // get the first item in FpLxDm List
            String fpLxDm = fpLxDmList.get(0);
            doJkSjCx(fpLxDm);
        }
    }

    @Override
    public void start() {
        // The list is kept as returned, and doJkSjCx removes entries from it as queries succeed.
        fpLxDmList = taxDevice.getTaxDiskInfo().getFpLxDmList();
        view.showFpLxDmList(fpLxDmList);
    }

    /**
     * Open the useCase to start interact with TaxDisk to retrieve information.
     * @param fpLxDm    {@code fpLxDm} is the FapiaoType code to request for the jksj information.
     */
    public void doJkSjCx(String fpLxDm) {

        // Types are queried one at a time: each success removes the code found in the response and
        // starts the next, so a list of three codes takes three calls. The first error stops the
        // chain and leaves the remaining codes in the list.
        useCaseHub.execute(
                new JkSjQueryUpload.Request(fpLxDm),
                new UseCase.UseCaseCallback<JkSjQueryUpload.Response>() {
                    @Override
                    public void onSuccess(JkSjQueryUpload.Response response) {
                        // Check whether the view is active
                        // It's possible that the user has navigated somewhere else and the
                        // presenter is no longer active.
                        if (!view.isActive()) return;

                        view.showJkSjInfo(response.jkSj);

                        // remove the queried FpLxDm from list
                        fpLxDmList.remove(response.jkSj.fplxdm);
                        if (!fpLxDmList.isEmpty()) {
                            // continue to query other invoice types
                            doJkSjCx(fpLxDmList.get(0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, final String text) {
                        // A result that arrives after the view is gone is dropped, and so is the
                        // rest of the chain.
                        if (!view.isActive()) return;
                        view.showJkSjFailed(text);
                    }
                }
        );
    }
}
