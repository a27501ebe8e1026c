/*
 * Builds the grouped row list for the diagnose screen and drives the diagnosis use case. The
 * constructor registers itself with the view and builds an info group holding the app, OS and
 * model string, the device id, version and host, and the phone time. startDiagnose rebuilds that
 * group and runs DeviceDiagnoseUseCase through the registry. Each successful response rebuilds the
 * result and solution groups, refreshes the time, and pushes the whole list to the view. Only a
 * response with finished set, or an error, re-enables the view's controls.
 */
package com.bralevex.tcbox.flashdrawer.device.diagnose.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.base.device.model.DeviceInfo;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.device.diagnose.check.DiagnoseItem;
import com.bralevex.tcbox.flashdrawer.device.diagnose.flow.DeviceDiagnoseUseCase;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.OrderMessageItem;
import com.bralevex.tcbox.flashdrawer.widget.model.TestResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 设备诊断界面的 Presenter
 *
 */
public final class DiagnosePresenterImpl implements DiagnoseContract.DiagnosePresenter {

    /**
     * Runs and cancels use cases; stopDiagnose cancels by use-case class.
     */
    private final UseCaseRegistry useCaseHub;
    private final DiagnoseContract.DiagnoseView view;
    /**
     * Computed once, in the constructor.
     */
    private final String phoneAppVersion;
    private final DeviceInfo deviceInfo;

    /**
     * A single instance is shared by every rebuilt info group; its message is updated to the
     * current time on each success.
     */
    private final TestResult phoneTimeItem = new TestResult("手机时间");
    private final GroupedItems itemGroups;

    public DiagnosePresenterImpl(@NonNull UseCaseRegistry useCaseHub,
                                 @NonNull DiagnoseContract.DiagnoseView view,
                                 @NonNull DeviceInfo deviceInfo) {
        this.useCaseHub = Preconditions.checkNotNull(useCaseHub);
        this.view = Preconditions.checkNotNull(view);
        // Registering here gives the view its presenter as soon as this constructor returns.
        this.view.setPresenter(this);

        this.phoneAppVersion = getPhoneAppVersion();
        this.deviceInfo = deviceInfo;

        this.phoneTimeItem.message = currentTime();

        itemGroups = new GroupedItems();
        buildInfoGroup();
    }

    private String getAppVersionName() {
        Context context = BaseAppContext.getInstance().getContext();
        PackageManager manager = context.getPackageManager();
        // Returned when the package lookup fails.
        String appVersion = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public String getPhoneAppVersion() {
        String appVersionName = getAppVersionName();
        String systemVersion = Build.VERSION.RELEASE;
        String phoneModel = Build.MODEL;
        // Example: app 1.2.3 on Android 9 with model "ab c" gives "1.2.3/9/ab%20c", which
        // upper-cases to "1.2.3/9/AB%20C".
        return (appVersionName + "/" + systemVersion + "/" + Uri.encode(phoneModel)).toUpperCase();
    }

    private String currentTime() {
        // Uses the default locale and time zone and returns a string such as "2000-01-31
        // 13:05:09".
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    }

    private void buildInfoGroup() {
        itemGroups.setHasTopDivider(false);

        GroupedItems.Group infoGroup = new GroupedItems.Group("infoItem", 0);
        infoGroup.add(new TestResult("e开票", phoneAppVersion));

        StringBuilder builder = new StringBuilder();
        // Without device info the item stays empty, and the activity shows its invalid-info dialog.
        if (deviceInfo != null) {
            builder.append(deviceInfo.id).append("/").append(deviceInfo.sver);
        }
        if (deviceInfo != null && deviceInfo.isLanDevice()) {
            builder.append("/").append(deviceInfo.host);
        }
        infoGroup.add(new TestResult("设备信息", builder.toString()));
        infoGroup.add(phoneTimeItem);

        itemGroups.putGroup(infoGroup);
    }

    @Override
    public void startDiagnose() {

        // Rebuilds the info group so a new run shows fresh device data.
        buildInfoGroup();

        DeviceDiagnoseUseCase.DiagnoseRequest request = new DeviceDiagnoseUseCase.DiagnoseRequest(deviceInfo);
        useCaseHub.execute(request, new UseCase.UseCaseCallback<DeviceDiagnoseUseCase.DiagnoseResponse>() {
            @Override
            public void onSuccess(DeviceDiagnoseUseCase.DiagnoseResponse response) {
                // Skips updates once the view is no longer active.
                if (!view.isActive()) {
                    return;
                }

                addDiagnoseResults(response.resultList);
                addSolutions(response.solutionList);

                phoneTimeItem.message = currentTime();
                view.updateDiagnoseInfo(itemGroups.refresh().getItems());

                // A response with finished false leaves the spinner running so later results can
                // follow.
                if (response.finished) {
                    view.diagnoseFinished();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // The error code and message are ignored; only the view's controls are reset.
                if (view.isActive()) {
                    view.diagnoseFinished();
                }
            }
        });
    }

    /**
     * Example: A passed with "OK" shows "OK"; B failed with "timeout" and code 12 shows "timeout
     * (12)"; C passed with an empty message stays empty and is marked testing. D, also empty, is
     * not marked, because only the first empty row is. A failed row always gets " (code)"
     * appended, so it is never empty and never marked as testing.
     */
    private void addDiagnoseResults(List<DiagnoseItem> diagnoseItems) {
        GroupedItems.Group group = new GroupedItems.Group("diagnoseItem", 1);

        TestResult testing = null;
        for (DiagnoseItem item : diagnoseItems) {

            TestResult newItem = new TestResult(item.name, item.message + (item.passed ? "" : " (" + item.code + ")"), item.passed);
            group.add(newItem);

            // the first item that has no result yet is marked as being tested
            if ((testing == null) && newItem.message.isEmpty()) {
                newItem.testing = 1;
                testing = newItem;
            }

            // Only rows that already have a message, that is finished rows, get a pass or fail
            // icon.
            newItem.showPassIcon = (newItem.message.length() > 0);
        }

        itemGroups.putGroup(group);
    }

    private void addSolutions(List<String> solutions) {
        if (solutions.isEmpty()) {
            // Removing the group clears solutions left over from an earlier response.
            itemGroups.removeGroup("solutionItem");
            return;
        }
        GroupedItems.Group group = new GroupedItems.Group("solutionItem", 2);
        group.add(new OrderMessageItem("", "解决方法:"));

        // Pre-increment numbers the solutions from 1, as "1、", "2、" and so on.
        Integer index = 0;
        boolean hasContact = false;
        for (String message : solutions) {
            if (!hasContact) {
                // Once any solution mentions contacting service staff, the closing contact hint
                // below is left out.
                hasContact = message.contains("联系服务人员");
            }
            group.add(new OrderMessageItem((++index) + "、", message));
        }

        if (!hasContact) {
            group.add(new OrderMessageItem("", "以上方法无法解决，请截屏当前页面的所有内容联系服务人员"));
        }

        itemGroups.putGroup(group);
    }

    @Override
    public void stopDiagnose() {
        useCaseHub.cancel(DeviceDiagnoseUseCase.class);
    }

    @Override
    public void uploadDiagnoseResult() {

    }

    @Override
    public void start() {
        // Pushes the current list, for example the info group built in the constructor.
        if (view.isActive()) {
            view.updateDiagnoseInfo(itemGroups.refresh().getItems());
        }
    }
}
