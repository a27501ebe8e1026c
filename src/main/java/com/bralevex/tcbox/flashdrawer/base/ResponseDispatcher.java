/*
 * Contract for running use-case work and delivering success or error results to a
 * UseCase.UseCaseCallback; ThreadDispatcher implements it.
 */
package com.bralevex.tcbox.flashdrawer.base;

public interface ResponseDispatcher {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValues> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValues> void onError(int errorCode, String errorMsg,
            UseCase.UseCaseCallback<V> useCaseCallback);
}
