/*
 * Checks whether a host can be reached over TCP within a timeout, using
 * TcpConnection.isReachableIp. It reports either an empty success response or the check's own
 * error code and text. Requests carry the host and either an explicit timeout or the app-wide
 * socket connect timeout.
 */
package com.bralevex.tcbox.flashdrawer.device.printer.connect;

import com.bralevex.tcbox.base.network.TcpConnection;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.flashdrawer.base.UseCase;

/**
 * 检查网络、远程服务的可用性.
 */
public final class HostReachable extends UseCase<HostReachable.ReachabilityRequest, HostReachable.ReachabilityResponse>  {

    @Override
    protected void doRun(ReachabilityRequest requestValues) {
        // 尝试地址可用性检查.
        ErrorInfo error = TcpConnection.isReachableIp(requestValues.host, requestValues.timeout);

        if (error.isOK()) {
            getUseCaseCallback().onSuccess(new ReachabilityResponse());
        }
        else {
            getUseCaseCallback().onError(error.code, error.text);
        }
    }

    /**
     * Request Value object.
     */
    public static final class ReachabilityRequest implements UseCase.RequestValues {

        public final String host;
        /**
         * Passed unchanged to isReachableIp together with the host.
         */
        public final int timeout;

        public ReachabilityRequest(String host) {
            this.host = host;
            // The default is read once when the request is built, so a later change to the
            // environment setting does not affect an existing request.
            timeout = AppEnvironment.getSocketConnectTimeout();
        }

        /**
         * The explicit timeout replaces the app-wide default.
         */
        public ReachabilityRequest(String host, int timeout) {
            this.host = host;
            this.timeout = timeout;
        }
    }

    public static final class ReachabilityResponse implements UseCase.ResponseValues {

    }
}
