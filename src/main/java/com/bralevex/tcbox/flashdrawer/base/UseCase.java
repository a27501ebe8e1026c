/*
 * Base for a unit of work run by UseCaseHandler or UseCaseRegistry: the caller sets the request
 * values and callback, then runInternal calls doRun with them. A registry keeps one instance per
 * request type, so each run overwrites the previous request and callback. The volatile executing
 * and canceled flags let another thread call cancel while doRun runs, and doRun sees the cancel by
 * polling isCanceled, directly or through the RunningState view.
 */
package com.bralevex.tcbox.flashdrawer.base;

/***
 * 业务实现基类。
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> {
    /** 运行参数. */
    private Q requestValues;
    /** 回调. */
    private UseCaseCallback<P> useCaseCallback;
    /** 是否正在运行. */
    private volatile boolean executing = false;
    /** 是否已取消. */
    private volatile boolean canceled = false;
    /** 每次运行的状态. */
    private RunningState runningState = new RunningState() {
        // Reads this use case's live flags, so it can be handed to long-running work that needs to
        // poll for cancellation.
        @Override
        public boolean isCanceled() {
            return UseCase.this.isCanceled();
        }

        @Override
        public boolean isExecuting() {
            return UseCase.this.isExecuting();
        }
    };

    /** 运行业务. */
    protected abstract void doRun(Q requestValues);

    /** 取消业务. */
    protected void onCancel() {
    }

    public Q getRequestValues() {
        return requestValues;
    }

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public UseCaseCallback<P> getUseCaseCallback() {
        return useCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    // package 可见，在UseCaseHandler调用
    void runInternal() {
        // canceled is cleared after doRun returns, so a cancel only affects the run in progress
        // and the next run starts clean.
        executing = true;
        doRun(requestValues);
        executing = false;
        canceled = false;
    }

    public void cancel() {
        // Outside a run there is nothing to cancel, so the call is ignored and onCancel is not
        // called.
        if (!executing) return;
        canceled = true;
        onCancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isExecuting() {
        return executing;
    }

    /**
     * 获取每次运行的状态.
     */
    public RunningState getRunningState() {
        return runningState;
    }

    /**
     * 运行请求封装
     */
    public interface RequestValues {
    }

    /**
     * 回调返回数据
     */
    public interface ResponseValues {
    }

    /**
     * 回调
     */
    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(int error, String msg);
    }

    public interface RunningState {
        boolean isCanceled();

        boolean isExecuting();
    }
}
