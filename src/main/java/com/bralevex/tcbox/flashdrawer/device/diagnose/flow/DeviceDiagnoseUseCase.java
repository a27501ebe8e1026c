/*
 * Runs a tree of network and tax-device diagnostic tests for one device, streams its progress, and
 * then derives a list of advice strings from the failures. doRun binds new device and tax-device
 * handles to the requested DeviceInfo, builds the test tree with buildTestList, and walks it
 * depth-first through runTestItem. After a test runs, runTestItem follows that test's append
 * branch on success and its fallback branch on failure. Every step is recorded in one shared
 * resultList through mergeResults, and a snapshot DiagnoseResponse goes to the use-case callback
 * after each change. The last callback has finished=true and the advice from getSolutionList,
 * which looks up failed items by numeric id.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.flow;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.DeviceController;
import com.bralevex.tcbox.base.device.model.Device;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.base.network.NetworkUtils;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.base.result.Response;
import com.bralevex.tcbox.client.AccountApi;
import com.bralevex.tcbox.client.Requester;
import com.bralevex.tcbox.data.AppEnvironment;
import com.bralevex.tcbox.data.TcboxConstants;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.data.settings.TaxDeviceSettings;
import com.bralevex.tcbox.flashdrawer.dialog.CommonUtils;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.DeviceIdTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.DiagnoseItem;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.DiagnoseTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.HostPortTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.HostReachableTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.NetworkInfoTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.NetworkStatusTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.PlatformConnectionTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.ServerPortTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.SocketPortTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.TaxConfigTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.TaxDeviceInfoTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.TaxDiskClockTest;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.UrlTest;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.api.TaxDeviceHost;
import com.bralevex.tcbox.taxdevice.model.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceDiagnoseUseCase extends UseCase<DeviceDiagnoseUseCase.DiagnoseRequest, DeviceDiagnoseUseCase.DiagnoseResponse> {

    /**
     * The outside host the outbound tests (11, 104) reach; a setting may point it at this machine.
     */
    public static String outsideHost = "www.baidu.com";

    /**
     * Replaced by a new DeviceController on every doRun, so the tests built afterwards capture
     * that instance, not the one passed to the constructor.
     */
    private Device deviceHost;
    /**
     * Likewise replaced on each run by a TaxDeviceHost bound to the requested device before any
     * tax test is constructed.
     */
    private TaxDevice taxDevice;
    private TaxDeviceSettings settings;
    private AccountApi helper;
    private Requester toolkit;


    /**
     * Stores the collaborators; deviceHost, taxDevice, toolkit and helper go through
     * Preconditions.checkNotNull, so a null there throws NullPointerException at construction.
     */
    public DeviceDiagnoseUseCase(@NonNull Device deviceHost, @NonNull TaxDeviceSettings settings, @NonNull TaxDevice taxDevice,
                                 @NonNull Requester toolkit, @NonNull AccountApi helper) {
        this.deviceHost = Preconditions.checkNotNull(deviceHost);
        this.settings = settings;
        this.taxDevice = Preconditions.checkNotNull(taxDevice);
        this.toolkit = Preconditions.checkNotNull(toolkit);
        this.helper = Preconditions.checkNotNull(helper);
    }


    @Override
    protected void doRun(DiagnoseRequest request) {
        final DeviceInfo device = request.deviceInfo;
        // Rebinding must come before buildTestList, because tests capture deviceHost and taxDevice
        // when constructed and so must see the device named in this request.
        this.deviceHost = new DeviceController();
        this.deviceHost.setHost(device);
        this.taxDevice = new TaxDeviceHost(null);
        this.taxDevice.setDeviceHost(device);

        AppEnvironment.resetSocketTimeout();

        // One new DeviceConfig per run is shared by the config, clock, bureau-info and server-port
        // tests, so whatever one test stores in it is what the later ones see.
        final List<DiagnoseTest> testList = buildTestList(device, new DeviceConfig());
        final List<DiagnoseItem> resultList = new ArrayList<>();

        // An initial snapshot with an empty list and finished=false lets the listener show the
        // start before any test blocks.
        getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList));

        // Roots run in list order, and each root's whole subtree finishes before the next root
        // starts.
        for (int i = 0, size = testList.size(); i < size; i++) {
            final DiagnoseTest test = testList.get(i);
            runTestItem(test, resultList);
        }

        // Only this response uses the two-argument constructor, so it alone has finished=true and
        // carries advice.
        getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList, getSolutionList(resultList, device)));

    }


    /**
     * Runs one test and then, recursively, the branch its outcome selects: getAppendTest children
     * when response.error.isOK(), getFallBackTest children otherwise. Each child list gets
     * placeholder rows before any child runs, and each change is pushed as a new snapshot, so the
     * callback fires at least twice for every test that runs.
     */
    private void runTestItem(DiagnoseTest test, List<DiagnoseItem> resultList) {
        // Some test objects hang under several parents, such as baiduUrl and platformTest, so this
        // name check keeps them from running again once one run has left a message.
        if (hasPassedItem(resultList, test)) {
            return;
        }
        appendTestItems(resultList, test);
        getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList));

        // test.run() blocks until the test ends; mergeResults lets its items replace the
        // placeholder by name and places any extra items after the first matching row.
        final Response<DiagnoseItem> response = test.run();
        mergeResults(resultList, response.valueList);
        getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList));

        if (response.error.isOK()) {
            final List<DiagnoseTest> nextTestList = test.getAppendTest();
            if (nextTestList.isEmpty()) {
                return;
            }
            appendTestItems(resultList, nextTestList);
            getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList));

            for (DiagnoseTest nextTest : nextTestList) {
                runTestItem(nextTest, resultList);
            }

        } else {
            final List<DiagnoseTest> nextTestList = test.getFallBackTest();
            if (nextTestList.isEmpty()) {
                return;
            }
            appendTestItems(resultList, nextTestList);
            getUseCaseCallback().onSuccess(new DiagnoseResponse(resultList));

            for (DiagnoseTest nextTest : nextTestList) {
                runTestItem(nextTest, resultList);
            }
        }
    }


    /**
     * Matches by name, not by id, and an item counts only once its message is non-empty, so an
     * item with an empty message does not stop a run.
     */
    private boolean hasPassedItem(List<DiagnoseItem> resultList, DiagnoseTest test) {
        for (DiagnoseItem item : resultList) {
            if (!item.message.isEmpty() && (item.name.equals(test.getName()))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds an item from the test's name alone as a placeholder row; because mergeResults matches
     * by name, an existing row with that name is overwritten instead of duplicated.
     */
    public void appendTestItems(List<DiagnoseItem> resultList, DiagnoseTest test) {
        final List<DiagnoseItem> itemList = new ArrayList<>();
        itemList.add(new DiagnoseItem(test.getName()));
        mergeResults(resultList, itemList);
    }


    /**
     * Batch form for a child list, so all queued children appear, in one merge, before the first
     * of them runs.
     */
    public void appendTestItems(List<DiagnoseItem> resultList, List<DiagnoseTest> testList) {
        final List<DiagnoseItem> itemList = new ArrayList<>();
        for (DiagnoseTest test : testList) {
            itemList.add(new DiagnoseItem(test.getName()));
        }
        mergeResults(resultList, itemList);
    }


    /**
     * Only the first resultSize entries, those present before the call, are searched. A matched
     * name is replaced in place, and the first match fixes insertPos; unmatched items go right
     * after insertPos, or at the end if nothing matched yet. Example: [A, B, C] merged with [B',
     * D] puts B' at 1, sets insertPos=1 and inserts D at 2, giving [A, B', D, C]. As every new
     * item goes to insertPos+1, several new items after one match end up in reverse order.
     */
    private void mergeResults(List<DiagnoseItem> resultList, List<DiagnoseItem> itemList) {
        // 由于诊断结果存储在当前的resultList中，需要分两种情况
        // 1、新检测项目，添加到列表末尾，或者执行runTestItem，会调用appendTestItems，先于最新一次检测结果更新，添加空item
        // 2、检测结果更新，仅更新item
        if (itemList == null) {
            // A null itemList leaves resultList unchanged.
            return;
        }

        final int resultSize = resultList.size(); // 当前添加前的检测项数，如果跟新检测结果，则在这之前
        int insertPos = resultSize;
        for (DiagnoseItem item : itemList) {
            int pos = 0;
            for (; pos < resultSize; pos++) {
                DiagnoseItem result = resultList.get(pos);
                if (result.name.equals(item.name)) {
                    if (insertPos == resultSize) {
                        insertPos = pos;
                    }
                    break;
                }
            }

            if (pos < resultSize) { // 仅更新结果，非新增
                resultList.set(pos, item);

            } else {
                if (insertPos < resultSize) { // 添加到关联检测的后一个位置
                    resultList.add(insertPos + 1, item);
                } else {
                    resultList.add(item);
                }
            }
        }
    }


    /**
     * Builds the test tree and returns its roots: the phone network test and the two remote
     * interface URL tests, 301 and 302. A test added as a fallback runs only if its parent fails,
     * and an appended test only if its parent succeeds.
     */
    private List<DiagnoseTest> buildTestList(DeviceInfo device, DeviceConfig deviceConfig) {
        final List<DiagnoseTest> testList = new ArrayList<>();

        // Numeric ids given here are the keys getSolutionList uses in errorsMap, e.g. 11 for this
        // outside-host URL test, which is shared as a fallback by four parents.
        final DiagnoseTest baiduUrl = new UrlTest(11, "百度首页", "https://" + outsideHost);

        // legacyMode is true when CommonUtils.compareVersion ranks "1.8.1" above device.sver; it
        // adds the 105/104 host-port chain and hands deviceHost to ServerPortTest.
        boolean legacyMode = CommonUtils.compareVersion("1.8.1", device.sver) > 0;
        // 客户端Test ID: 0-99
        DiagnoseTest hostTest = new NetworkInfoTest("手机网络");
        testList.add(hostTest);

        DiagnoseTest deviceNetworkTest = new NetworkStatusTest("设备网络", deviceHost);
        hostTest.addAppendTest(deviceNetworkTest);

        // When the device network check fails, LAN devices get a direct socket probe on
        // PRINTER_SRV_PORT, while remote devices fall back to the outside URL test.
        if (device.isLanDevice()) {
            DiagnoseTest socketTest = new SocketPortTest(102, "设备服务端口", device.host, TcboxConstants.PRINTER_SRV_PORT);
            deviceNetworkTest.addFallBackTest(socketTest);
        }

        if (device.isRemoteDevice()) {
            deviceNetworkTest.addFallBackTest(baiduUrl);
        }

        if (legacyMode) {
            DiagnoseTest yunpiaoUrl = new HostPortTest(105, "连接云票中心", AppConfig.YUNPIAO_HOST, 80, deviceHost);
            deviceNetworkTest.addAppendTest(yunpiaoUrl);

            DiagnoseTest deviceTest = new HostPortTest(104, "设备外网连接", outsideHost, 80, deviceHost);
            // 104 runs only when 105 fails, and its connect error is what getSolutionList reads as
            // hasOutWifiErrors.
            yunpiaoUrl.addFallBackTest(deviceTest);
        }

        // 以下是手机网络诊断信息
        String gatewayAddr = NetworkUtils.getInstance().getDefaultGateway();
        // Gateway (2) and DNS (3) probes of the phone run only if the device network check fails;
        // an absent entry for them is read later as a working phone network.
        DiagnoseTest hostGateway = new HostReachableTest(2, "手机网关", gatewayAddr);
        deviceNetworkTest.addFallBackTest(hostGateway);

        String dns1Addr = NetworkUtils.getInstance().getDNS1();
        DiagnoseTest hostDns = new HostReachableTest(3, "手机DNS", dns1Addr);
        deviceNetworkTest.addFallBackTest(hostDns);

        PlatformConnectionTest platformTest = new PlatformConnectionTest(taxDevice);

        DiagnoseTest deviceIdTest = new DeviceIdTest("税控盘编号", taxDevice);
        hostTest.addAppendTest(deviceIdTest);

        if (device.isLanDevice()) {
            DiagnoseTest openDeviceTest = new SocketPortTest(202, "开票服务端口", device.host, TcboxConstants.BRALEVEX_TCBOX_PORT);
            // platformTest hangs under both the port probe and deviceIdTest, so it runs whether
            // the id check passes directly or its fallback port probe succeeds.
            openDeviceTest.addAppendTest(platformTest);
            deviceIdTest.addFallBackTest(openDeviceTest);

            deviceIdTest.addAppendTest(platformTest);
        }

        if (device.isRemoteDevice()) {
            deviceIdTest.addFallBackTest(baiduUrl);
        }

        DiagnoseTest taxConfigTest = new TaxConfigTest("查询设备参数", taxDevice, deviceConfig);
        // Config, then clock, then bureau info form a chain in which each runs only when the
        // previous one succeeds; the server port test runs only when bureau info fails.
        deviceIdTest.addAppendTest(taxConfigTest);

        DiagnoseTest taxDiskClockTest = new TaxDiskClockTest("纳税人识别号", taxDevice, deviceConfig);
        taxConfigTest.addAppendTest(taxDiskClockTest);

        DiagnoseTest localInfoTest = new TaxDeviceInfoTest("局端通讯", taxDevice, deviceConfig);
        taxDiskClockTest.addAppendTest(localInfoTest);

        ServerPortTest serverPortTest = new ServerPortTest("局端端口", deviceConfig, legacyMode ? deviceHost : null);
        localInfoTest.addFallBackTest(serverPortTest);

        // 以下是外网连接测试
        DiagnoseTest remoteInterface = new UrlTest(301,
                "云票中心接口", "https://" + AppConfig.DEVICE_REMOTE_HOST + "/" + AppConfig.DEVICE_REMOTE_PATH);
        testList.add(remoteInterface);
        remoteInterface.addFallBackTest(baiduUrl);

        DiagnoseTest accountInterface = new UrlTest(302,
                "云票账号接口", AppConfig.ACCOUNT_HOST + "/transferinfo");
        testList.add(accountInterface);
        accountInterface.addFallBackTest(baiduUrl);

        return testList;
    }



    /**
     * Collects the error of each failed item under its id (a later item with the same id
     * overwrites an earlier one) and returns an empty list when nothing failed. Advice is gathered
     * in a LinkedHashSet, so repeated advice appears once, at its first position, and the order of
     * the rules below is the order shown.
     */
    public List<String> getSolutionList(List<DiagnoseItem> resultList, DeviceInfo device) {
        final Map<Integer, ErrorInfo> errorsMap = new HashMap<>();

        for (DiagnoseItem item : resultList) {
            if (item.passed) {
                continue;
            }
            errorsMap.put(item.id, item.error);
        }

        if (errorsMap.isEmpty()) {
            return new ArrayList<>();
        }

        final Set<String> solutionList = new LinkedHashSet<>();
        // LAN- or WAN-specific advice is added first, so it leads the final list.
        if (device.isLanDevice()) {
            addLanSolutions(errorsMap, solutionList);

        } else {
            addWanSolutions(errorsMap, solutionList);
        }

        boolean hasWifi = NetworkUtils.getInstance().isWifi();

        boolean hasGatewayError = errorsMap.get(2) != null;
        boolean hasDnsError = errorsMap.get(3) != null;
        // True when neither phone gateway nor DNS failed while on Wi-Fi, the same test
        // addLanSolutions makes; used below to choose between broadband and router advice.
        boolean hasWanAccessError = (!hasGatewayError && !hasDnsError) && (hasWifi);

        // Connect errors on both 11 and 104 add router and broadband advice; since 104 failed, the
        // generic device steps at the end are added as well.
        boolean hasWifiErrors = isConnectError(errorsMap.get(11));
        boolean hasOutWifiErrors = isConnectError(errorsMap.get(104));
        if (hasOutWifiErrors && hasWifiErrors) {
            solutionList.add("检查路由器是否正常");
            solutionList.add("检查宽带网络是否正常");
        }

        // Each block from here maps one test id to advice, some only for one error code through
        // the predicates below.
        ErrorInfo taxDisopenDiskBusyErrors = errorsMap.get(201);
        if (isBusyError(taxDisopenDiskBusyErrors)) {
            solutionList.add("检查是否接入了税控盘");
            solutionList.add("检查税控盘的指示灯是否正常");
            solutionList.add("重新接入税控盘");
            solutionList.add("重新打开设备");
            solutionList.add("通过外接USB线连接税控盘");
        }

        ErrorInfo taxDiskException = errorsMap.get(203);
        if (isTaxDiskError(taxDiskException)) {
            solutionList.add("设备参数未配置，请配置设备参数");
        }

        ErrorInfo taxDiskTypeException = errorsMap.get(204);
        if (taxDiskTypeException != null) {
            solutionList.add("检查设备参数的税控盘参数配置");
        }

        ErrorInfo taxDiskClockException = errorsMap.get(209);
        if (taxDiskClockException != null) {
            solutionList.add("校准税控盘时间或手机时间");
        }

        ErrorInfo timeoutErrors = errorsMap.get(207);
        ErrorInfo exceptionErrors = errorsMap.get(208);
        // A connect error on 207 gives server-configuration advice only when 208 recorded nothing;
        // if 208 also has an entry, the next block decides.
        if (isConnectError(timeoutErrors) && exceptionErrors == null) {
            solutionList.add("检查设备参数的服务器参数的配置");
        }

        // On a connect error for 208: if 11 and 104 both failed, advise broadband when gateway and
        // DNS are fine on Wi-Fi, router when only on Wi-Fi, and nothing off Wi-Fi; if they did not
        // both fail, the server configuration is suspected.
        if (isConnectError(exceptionErrors)) {
            if (hasWifiErrors && hasOutWifiErrors) {
                if (hasWanAccessError) {
                    solutionList.add("检查宽带网络是否正常");

                } else if (hasWifi) {
                    solutionList.add("检查路由器是否正常");
                }

            } else {
                solutionList.add("检查设备参数的服务器参数的配置");
            }
        }

        // 如果当先外网连接正常
        if (!hasWifiErrors) {
            // Remote service checks apply only when 11 had no connect error; 105 is used when 301
            // recorded nothing.
            ErrorInfo remoteServiceException = errorsMap.get(301);
            if (remoteServiceException == null) {
                remoteServiceException = errorsMap.get(105);
            }

            ErrorInfo remoteAccountException = errorsMap.get(302);
            ErrorInfo remote3rdException = errorsMap.get(303);

            // An unknown-host code on 301 (or 105), 302 or 303 points at DNS; any other recorded
            // error among them suggests retrying later.
            if (isSyncError(remoteServiceException) || isSyncError(remoteAccountException)
                    || isSyncError(remote3rdException)) {
                solutionList.add("检查网络的DNS配置");
            } else if (!(remoteServiceException == null && remoteAccountException == null && remote3rdException == null)) {
                solutionList.add("换个时间段重试");
            }
        }

        // Generic device and connection steps are added when no rule matched, and also whenever
        // 104 had a connect error; the local-mode hint is only added for remote devices.
        if (solutionList.isEmpty() || hasOutWifiErrors) {
            solutionList.add("检查设备的通讯灯是否常亮");
            solutionList.add("检查网线是否接好");
            solutionList.add("使用手机重新配置设备的网络");
            solutionList.add("重新打开设备");

            if (device.isRemoteDevice()) {
                solutionList.add("使用本地连接模式进行检测");
            }

            solutionList.add("重新打开 e开票");
        }

        return new ArrayList<>(solutionList);
    }


    /**
     * With phone gateway and DNS fine on Wi-Fi, device-side steps are chosen from port results 102
     * and 202 and from 101 and 201; otherwise the router is suspected. A connect error on 11 adds
     * broadband advice in both cases.
     */
    private void addLanSolutions(Map<Integer, ErrorInfo> errorsMap, Set<String> solutionList) {
        NetworkUtils network = NetworkUtils.getInstance();
        boolean hasWifi = network.isWifi();

        ErrorInfo wifiGatewayException = errorsMap.get(2);
        ErrorInfo wifiDnsException = errorsMap.get(3);

        boolean hasWanAccessError = (wifiGatewayException == null && wifiDnsException == null) && (hasWifi);
        if (hasWanAccessError) {
            // 同时出现时，操作步骤一样
            if (isConnectError(errorsMap.get(102)) && isConnectError(errorsMap.get(202))) {
                solutionList.add("检查设备的通讯灯是否常亮");
                solutionList.add("如果通讯灯闪烁，检查Wi-Fi的信号强度，检查网线是否已经接好");
                solutionList.add("重新配置设备的网络");
                solutionList.add("重新打开设备");
            }

            // 不同时
            if ((isConnectError((errorsMap.get(101))) && !isConnectError((errorsMap.get(102)))) ||
                    (isConnectError(errorsMap.get(201)) && !isConnectError(errorsMap.get(202)))) {
                // Reopening is advised when 101 failed to connect but the 102 port probe did not,
                // or when 201 failed to connect but 202 did not.
                solutionList.add("重新打开设备");
            }


        } else {
            solutionList.add("检查路由器是否正常");
            solutionList.add("检查路由器配置");
            solutionList.add("重启路由器");
        }

        if (isConnectError(errorsMap.get(11))) {
            solutionList.add("检查宽带网络是否正常");
        }
    }


    /**
     * Branches on whether 11 is free of connect errors: if so, the codes recorded for 101 and 201
     * select device, instability or timeout steps; otherwise the phone's own link is suspected,
     * with router steps on Wi-Fi and data-plan steps on mobile, both when both flags are set.
     */
    private void addWanSolutions(Map<Integer, ErrorInfo> errorsMap, Set<String> solutionList) {

        NetworkUtils network = NetworkUtils.getInstance();
        boolean hasWifi = network.isWifi();
        boolean hasMobile = network.isMobile();

        ErrorInfo wanGatewayException = errorsMap.get(2);
        ErrorInfo wanDnsException = errorsMap.get(3);

        boolean hasWanAccessError = !isConnectError(errorsMap.get(11));
        if (hasWanAccessError) {
            ErrorInfo noWanAccessException = errorsMap.get(101);

            ErrorInfo taxDiskNoWanAccess = errorsMap.get(201);
            if (isNetworkError(noWanAccessException) || isNetworkError(taxDiskNoWanAccess)) {
                solutionList.add("检查设备的通讯灯是否常亮");
                solutionList.add("重新配置设备的网络");
                solutionList.add("重新打开设备");
            }

            if (isUnstableError(noWanAccessException) || isUnstableError(taxDiskNoWanAccess)) {
                solutionList.add("网络不稳定，请检查网络");
            }

            if (isTimeoutError(noWanAccessException) || isTimeoutError(taxDiskNoWanAccess)) {
                solutionList.add("使用本地模式连接设备重新配置设备参数");
            }

            // The set is empty here only if no earlier rule in this method matched, as
            // getSolutionList calls this method before adding anything; then hasError on both 101
            // and 201 yields the request to contact support.
            if (solutionList.isEmpty() && noWanAccessException != null && noWanAccessException
                    .hasError() && taxDiskNoWanAccess != null && taxDiskNoWanAccess.hasError()) {
                solutionList.add("请截屏当前页面的所有内容联系服务人员");
            }

        } else {
            if (hasWifi) {
                solutionList.add("检查路由器是否正常");
                solutionList.add("检查路由器配置");
                solutionList.add("重启路由器");
                solutionList.add("检查宽带是否正常");
            }

            if (hasMobile) {
                solutionList.add("检查手机数据流量是否已经用完");
                solutionList.add("检查手机是否停机");
            }
        }
    }


    /**
     * These code checks return false for a missing entry, so callers can pass errorsMap.get(id)
     * straight in.
     */
    private boolean isBusyError(ErrorInfo error) {
        return error != null && error.code == 61697;
    }

    private boolean isTaxDiskError(ErrorInfo error) {
        return error != null && error.code == 62467;
    }


    private boolean isSyncError(ErrorInfo service) {
        return service != null && service.code == NetworkUtils.ERROR_UNKNOWN_HOST;
    }


    private boolean isTimeoutError(ErrorInfo errorInfo) {
        return errorInfo != null && errorInfo.code == 300002;
    }

    private boolean isNetworkError(ErrorInfo errorInfo) {
        return errorInfo != null && errorInfo.code == 100007;
    }

    private boolean isUnstableError(ErrorInfo errorInfo) {
        // Either of the two codes 99 and 98 counts as unstable.
        return errorInfo != null && (errorInfo.code == 99 || errorInfo.code == 98);
    }

    /**
     * Connect errors are judged by NetworkUtils.isConnectError, not by a fixed code in this class.
     */
    private boolean isConnectError(ErrorInfo errorInfo) {
        return errorInfo != null && NetworkUtils.isConnectError(errorInfo.code);
    }


    /**
     * Carries the DeviceInfo that doRun binds to both handles and that picks the LAN or remote
     * branches.
     */
    public static class DiagnoseRequest implements UseCase.RequestValues {

        public final DeviceInfo deviceInfo;


        public DiagnoseRequest(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }


    /**
     * Each response holds its own list copies, so later changes to resultList in doRun leave a
     * snapshot already passed to the callback unchanged; the DiagnoseItem objects themselves are
     * shared.
     */
    public static class DiagnoseResponse implements UseCase.ResponseValues {


        public final List<DiagnoseItem> resultList = new ArrayList<>();
        public final List<String> solutionList = new ArrayList<>();
        public final boolean finished;


        /**
         * Progress snapshot: no advice and finished=false.
         */
        public DiagnoseResponse(List<DiagnoseItem> resultList) {
            this.resultList.clear();
            this.resultList.addAll(resultList);
            this.finished = false;
        }


        /**
         * Final snapshot carrying the advice and finished=true.
         */
        public DiagnoseResponse(List<DiagnoseItem> resultList, List<String> solutionList) {
            this.resultList.clear();
            this.resultList.addAll(resultList);
            this.solutionList.clear();
            this.solutionList.addAll(solutionList);
            this.finished = true;
        }
    }

}
