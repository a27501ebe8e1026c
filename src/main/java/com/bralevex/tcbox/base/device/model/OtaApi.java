package com.bralevex.tcbox.base.device.model;

import com.bralevex.tcbox.base.result.Response;

/**
 * OTA for device.
 */
public interface OtaApi extends DeviceRequester {
    // Common Func and Domain
    int DOMAIN_SYS_OTA = 2;

    /**
     * Function ids within DOMAIN_SYS_OTA. Ids 1 to 4 repeat in other domains with other meanings.
     */
    int FUNC_QUERY_VERSION =         1;
    int FUNC_CHECK_VERSION =         2;
    int FUNC_DO_UPDATE =             3;
    int FUNC_QUERY_UPDATE_STATUS =   4;

    Response<VersionInfo2> querySystemVersion();
    /**
     * Results carry VersionInfo2; read them through hasNewVersion and isMustUpgrade.
     */
    Response<VersionInfo2> checkNewVersion();

    /**
     * Start downloading or transferring firmware package.
     *
     * @return returns Status instance.
     */
    Response<OtaStatus> doDownloadPackage();

    /**
     * Start upgrading firmware.
     *
     * @return returns Status instance.
     */
    Response<OtaStatus> doOtaUpdate();

    /**
     * Query status of firmware updating.
     *
     * @return returns Status instance.
     */
    Response<OtaStatus> queryOtaStatus();
}
