/*
 * Supplies a MainPageView with the current user from two sources: an on-demand
 * GetOnlineUserUseCase run through the UseCaseRegistry, and UserSession online/offline callbacks.
 * The constructor registers itself as the view's presenter, and start simply triggers a refresh.
 * Every path checks view.isActive() before touching the view, so results that arrive after the
 * view is gone are dropped.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.page;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.client.model.UserInfo;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.staff.session.UserSession;
import com.bralevex.tcbox.flashdrawer.staff.usecase.GetOnlineUserUseCase;

public class MainPagePresenterImpl implements MainPageContract.MainPagePresenter, UserSession.OnlineListener {


    private final UseCaseRegistry executor;
    private final MainPageContract.MainPageView view;
    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so posted
     * updates run on the thread that created the presenter.
     */
    private final Handler handler = new Handler();

    public MainPagePresenterImpl(@NonNull UseCaseRegistry executor, @NonNull MainPageContract.MainPageView view) {

        this.executor = Preconditions.checkNotNull(executor);
        this.view = Preconditions.checkNotNull(view);

        // The view holds its presenter as soon as the presenter is built, with no separate wiring
        // step.
        this.view.setPresenter(this);
    }

    @Override
    public void refreshOnlineUser() {
        executor.execute(new GetOnlineUserUseCase.OnlineUserParams(), new UseCase.UseCaseCallback<GetOnlineUserUseCase.OnlineUserResult>() {
            @Override
            public void onSuccess(GetOnlineUserUseCase.OnlineUserResult result) {

                if (!view.isActive()) return;

                view.showOnlineUser(result.userInfo);
            }

            @Override
            public void onError(int error, String description) {

                // Any error code leads to the offline state, and neither the code nor the
                // description is used.
                if (!view.isActive()) return;

                view.showOffline();
            }
        });
    }

    @Override
    public void start() {

        refreshOnlineUser();
    }

    @Override
    public void onUserOnline(UserInfo userInfo) {
        postUserState(userInfo);
    }

    @Override
    public void onUserOffline(UserInfo userInfo) {
        // The reported user is not forwarded; a new UserInfo is posted instead and goes through
        // the same hasLogined check.
        postUserState(new UserInfo());
    }

    private void postUserState(UserInfo userInfo) {

        // Posting runs the view update on the Handler's thread whatever thread this callback came
        // in on.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Activity is checked when the runnable runs, not when it was posted.
                if (view.isActive()) {

                    if (userInfo.hasLogined()) {
                        view.showOnlineUser(userInfo);

                    } else {
                        view.showOffline();
                    }
                }
            }
        });
    }
}
