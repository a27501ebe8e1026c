/*
 * Runs the password change screen. The constructor links the view to this presenter, start shows
 * the stored disk number, and doUpdatePassword sends the password type, old and new passwords and
 * disk number to the registry as a change request. Results come back through a callback that
 * forwards success or failure to the view, but only while the view is still active.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.ChangePasswordUseCase;

public class UpdatePasswordPresenter implements PasswordContract.PasswordPresenter {

    private PasswordContract.PasswordView view;
    private UseCaseRegistry useCaseHandler;
    private final TaxDeviceStore taxDeviceStore;

    public UpdatePasswordPresenter(UseCaseRegistry useCaseHandler, PasswordContract.PasswordView view, TaxDeviceStore taxDeviceStore) {
        this.useCaseHandler = useCaseHandler;
        this.taxDeviceStore = taxDeviceStore;
        // Checked before setPresenter, so a null view fails with this message instead of a bare
        // NullPointerException.
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.view.setPresenter(this);

    }

    @Override
    public void start() {
        view.showSksbbh( getSkSbBhOrEmpty());
    }

    /**
     * With no store, the disk number falls back to an empty string for both display and the
     * request.
     */
    private String getSkSbBhOrEmpty(){
        if (taxDeviceStore == null)
            return "";

        return taxDeviceStore.getSkSbBh();
    }

    @Override
    public void doUpdatePassword(final int passwordType,String oldPassword,String newPassword) {

        useCaseHandler.execute(new ChangePasswordUseCase.ChangePasswordRequest(passwordType, oldPassword, newPassword, getSkSbBhOrEmpty()),
                new UseCase.UseCaseCallback<ChangePasswordUseCase.ChangePasswordResult>() {
                    @Override
                    public void onSuccess(ChangePasswordUseCase.ChangePasswordResult response) {
                        // Results that arrive after the view is no longer active are dropped, so
                        // nothing updates a screen that has gone.
                        if (!view.isActive()) {
                            return;
                        }

                        // Success reports the type carried by the response; failure below reports
                        // the type captured from the request, since the error carries none.
                        view.onUpdatePwdSuccess(response.getPasswordType());

                    }

                    @Override
                    public void onError(int errCode, String message) {
                        if (!view.isActive()) {
                            return;
                        }

                        view.onUpdatePwdFailed(passwordType, message);
                    }
                });

    }
}
