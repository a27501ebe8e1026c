/*
 * Shared presenter logic for the record pages. It binds itself to the view when constructed. start
 * then reads the selected device id, shows it and the querying state, and hands the id to the
 * subclass's queryRecordsByDevice.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;

public abstract class BaseRecordPresenter<RT> implements RequestRecordContract.RequestRecordPresenter {

    protected final UseCaseRegistry task;
    protected final RequestRecordContract.RequestRecordView<RT> view;

    protected final LiveData<String> deviceIdData;

    public BaseRecordPresenter(@NonNull UseCaseRegistry task, @NonNull RequestRecordContract.RequestRecordView<RT> view,
                               @NonNull LiveData<String> deviceIdData) {
        this.task = Preconditions.checkNotNull(task);
        this.view = Preconditions.checkNotNull(view);
        // Registers with the view during construction, so the view's onStart can call start on it
        // right away.
        this.view.setPresenter(this);

        this.deviceIdData = Preconditions.checkNotNull(deviceIdData);
    }

    protected boolean isViewActive() {
        return view.isActive();
    }

    @Override
    public void cancelAction() {
        task.cancel(null);
    }

    @Override
    public void start() {
        // getValue gives the LiveData's current value, or null if none has been set yet. The same
        // id goes both to the view and to the query.
        final String deviceId = deviceIdData.getValue();
        view.setSelectedDevice(deviceId);
        view.showQuerying();

        queryRecordsByDevice(deviceId);
    }


}
