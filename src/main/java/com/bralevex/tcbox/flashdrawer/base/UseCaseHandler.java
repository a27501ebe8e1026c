/*
 * Runs use cases through a ResponseDispatcher, which executes the work and delivers results.
 * execute sets the request and wraps the caller's callback in CallbackForwarder. Success and error
 * reported from doRun therefore go back through this handler to the dispatcher's notifyResponse
 * and onError instead of straight to the caller. Each execute counts one unit in IdlingResources
 * before scheduling and counts it down after the run, so tests can wait until no use case is
 * pending. getInstance supplies a shared handler over a ThreadDispatcher.
 */
package com.bralevex.tcbox.flashdrawer.base;

import com.bralevex.tcbox.flashdrawer.dialog.IdlingResources;

/**
 * 用于运行业务,将业务放在不同的线程中
 */
public class UseCaseHandler {


    private static UseCaseHandler instance;

    private final ResponseDispatcher scheduler;

    public UseCaseHandler(ResponseDispatcher scheduler) {
        this.scheduler = scheduler;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValues>
    void execute(final UseCase<T, R> useCase, T requestValues, UseCase.UseCaseCallback<R> useCaseCallback) {
        useCase.setRequestValues(requestValues);
        // The use case's stored callback is replaced on every execute, so results flow to the most
        // recent caller.
        useCase.setUseCaseCallback(new CallbackForwarder<>(useCaseCallback, this));
        // 运行+1
        IdlingResources.increment();
        // The idling count was raised just before this hand-off, so the work counts as pending
        // even while the dispatcher delays the run.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                useCase.runInternal();
                // 如果执行完成后，IdlingResources 不是空闲状态即进行递减
                if(!IdlingResources.getIdlingResource().isIdleNow()){
                    // The decrement is skipped when the resource already reports idle, so the
                    // count is not pushed past idle.
                    IdlingResources.decrement();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <V extends UseCase.ResponseValues> void notifyResponse(final V response,
                                                                  final UseCase.UseCaseCallback<V> useCaseCallback) {
        scheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValues> void dispatchError(final int error,
                                                                  final String errorMsg,
                                                                  final UseCase.UseCaseCallback<V> useCaseCallback) {
        scheduler.onError(error, errorMsg, useCaseCallback);
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler(new ThreadDispatcher());
        }
        return instance;
    }

    private static final class CallbackForwarder<V extends UseCase.ResponseValues> implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> callback;
        private final UseCaseHandler useCaseHandler;

        public CallbackForwarder(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            this.callback = callback;
            this.useCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            useCaseHandler.notifyResponse(response, callback);
        }

        @Override
        public void onError(int error, String msg) {
            useCaseHandler.dispatchError(error, msg, callback);
        }
    }
}
