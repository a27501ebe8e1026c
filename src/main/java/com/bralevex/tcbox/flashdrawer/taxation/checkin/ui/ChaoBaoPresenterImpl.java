/*
 * Drives the page: queryJkSj, chaoBaoSj and fanXieJkSj each send a request to the use-case
 * registry and, while the view is still active, turn the reply into ChaoBaoItem rows, button
 * states and progress or finish calls on the view. The latest JkSj list from any reply is kept in
 * jkSjList, and that is what the two upload requests carry, so a query is expected before either
 * upload. The BspInfo holds the BspKl value; critical upload errors clear it and ask the view to
 * prompt again. Names for invoice type codes come from a static map filled once from AppConfig.
 */
package com.bralevex.tcbox.flashdrawer.taxation.checkin.ui;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.flashdrawer.base.UseCaseRegistry;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.status.InvoiceStatus;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ChaoBaoFanXieUpload;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.ChaoBaoUpload;
import com.bralevex.tcbox.flashdrawer.taxation.checkin.usecase.QueryJkSjUseCase;
import com.bralevex.tcbox.taxation.model.JkSj;
import com.bralevex.tcbox.taxdevice.model.BspInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChaoBaoPresenterImpl implements ChaoBaoContract.Presenter {
    private final UseCaseRegistry useCaseExecutor;
    private final ChaoBaoContract.View2 view;
    private final BspInfo taxDevice;
    /**
     * Static, so every instance shares it; it is filled on the first construction only.
     */
    private static Map<String, String> invoiceTypeNames = new HashMap<>();
    /**
     * Refilled in place after every query and upload reply; it starts empty, so an upload before
     * any query sends an empty list.
     */
    private List<JkSj> jkSjList = new ArrayList<>();
    private List<String> fpLxCodes;

    public ChaoBaoPresenterImpl(UseCaseRegistry useCaseExecutor,
                                ChaoBaoContract.View2 view2,
                                BspInfo taxDevice) {
        this.useCaseExecutor = useCaseExecutor;
        this.view = view2;
        // The presenter registers itself with the view here, which is how the view gets its
        // presenter.
        view.setPresenter(this);

        this.taxDevice = taxDevice;
        fpLxCodes = BaseAppContext.getInstance().getTaxHost().getTaxDiskInfo().getFpLxDmList();

        initInvoiceTypeNames();
    }

    private void initInvoiceTypeNames() {
        // Filled only while empty, so later instances reuse the map; the names array must be at
        // least as long as the codes array or the loop throws.
        if (invoiceTypeNames.size() == 0) {
            String[] fpLxDms = AppConfig.INVOICE_TYPE_CODES;
            String[] fpLxNames = AppConfig.INVOICE_TYPE_NAMES;
            for (int i = 0; i < fpLxDms.length; i++) {
                invoiceTypeNames.put(fpLxDms[i], fpLxNames[i]);
            }
        }
    }

    protected BspInfo getTaxDevice() {
        return taxDevice;
    }

    @Override
    public boolean hasBspKl() {
        return taxDevice.hasBspkl();
    }

    @Override
    public void setBspKl(String bspKl) {
        taxDevice.bspkl = bspKl;
    }

    @Override
    public boolean hasBsp() {
        return taxDevice.bspbh != null && !taxDevice.bspbh.isEmpty();
    }

    @Override
    public void queryJkSj() {
        QueryJkSjUseCase.Request request = new QueryJkSjUseCase.Request(fpLxCodes);
        useCaseExecutor.execute(request, new UseCase.UseCaseCallback<QueryJkSjUseCase.Result>() {
            @Override
            public void onSuccess(QueryJkSjUseCase.Result result) {
                // Replies that arrive after the view is inactive are dropped without touching the
                // view.
                if (!view.isActive()) {
                    return;
                }
                onQueryResult(result);
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive()) {
                    return;
                }
                onQueryError(new ErrorInfo(code, error));
            }
        });
    }

    private void onQueryResult(QueryJkSjUseCase.Result result) {
        jkSjList.clear();
        jkSjList.addAll(result.jkSjList);
        view.updateChaoBaoInfo(buildItems(result.jkSjList));

        // State 0 shows the rows and stops, leaving the buttons and finish callbacks untouched.
        // State 2 takes the button flags and the date check from the result, and any other state
        // disables both buttons. For example, state 1 disables both and then calls
        // queryJkSjFinished, since dateError stays false.
        if (result.state == 0) {
            return;
        }
        boolean dateError = false;
        if (result.state == 2) {
            updateButtons(result.needChaoBao, result.needFanXie);
            dateError = result.isDateError;
        } else {
            view.enableChaoBao(false);
            view.enableFanXie(false);
        }

        if (dateError) {
            view.queryJkSjFailed(new ErrorInfo(20, "查询税控盘时间有误，请重新连接设备"));
        } else {
            view.queryJkSjFinished();
        }
    }

    /**
     * Both buttons are disabled before the failure is reported, so no upload can start from a
     * failed query.
     */
    private void onQueryError(ErrorInfo errorInfo) {
        view.enableChaoBao(false);
        view.enableFanXie(false);

        view.queryJkSjFailed(errorInfo);
    }

    private List<ChaoBaoItem> buildItems(List<JkSj> jkSjList) {
        List<ChaoBaoItem> items = new ArrayList<>();
        for (JkSj invoiceLimit : jkSjList) {
            items.add(buildItem(invoiceLimit));
        }
        return items;
    }

    private ChaoBaoItem buildItem(JkSj invoiceLimit) {
        ChaoBaoItem item = new ChaoBaoItem();
        // Combines the name and the code; a code missing from the map shows as 未知类型 followed by
        // the code in parentheses.
        item.fpLx = String.format("%s (%s)", getInvoiceTypeName(invoiceLimit.fplxdm), invoiceLimit.fplxdm);
        item.kpJzSj = invoiceLimit.formatDate(invoiceLimit.kpjzsj);
        item.bsQsRq = invoiceLimit.formatDate(invoiceLimit.bsqsrq);
        item.bsZzRq = invoiceLimit.formatDate(invoiceLimit.bszzrq);
        item.zxBsRq = invoiceLimit.formatDate(invoiceLimit.zxbsrq);
        item.scJzRq = invoiceLimit.scjzrq;

        // The three flags must be set before buildStatus, which reads them.
        item.inZhengQi = InvoiceStatus.inZhengQi(invoiceLimit);
        item.needChaoBao = InvoiceStatus.needChaoBao(invoiceLimit);
        item.needFanXie = InvoiceStatus.needFanXie(invoiceLimit);
        item.status = buildStatus(item);

        return item;
    }

    private String buildStatus(ChaoBaoItem item) {
        // inZhengQi is checked first and needChaoBao wins over needFanXie, so an item needing both
        // shows the first message.
        if (item.inZhengQi) {
            if (item.needChaoBao) {
                return "在征期中，请抄报";
            } else if (item.needFanXie) {
                return "已经抄报，请先申报再反写";
            } else {
                return "在征期中，已抄报";
            }
        } else {
            return "不在征期，无需抄报";
        }
    }

    private String getInvoiceTypeName(String fplxdm) {
        String name = invoiceTypeNames.get(fplxdm);
        return name == null ? "未知类型" : name;
    }

    @Override
    public void chaoBaoSj() {
        ChaoBaoUpload.Request request = new ChaoBaoUpload.Request(jkSjList, getTaxDevice());
        useCaseExecutor.execute(request, new UseCase.UseCaseCallback<ChaoBaoUpload.Response>() {
            @Override
            public void onSuccess(ChaoBaoUpload.Response response) {
                if (!view.isActive()) {
                    return;
                }
                onChaoBaoResult(response);
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive()) {
                    return;
                }
                onChaoBaoError(new ErrorInfo(code, error));
            }
        });
    }

    private void updateButtons(boolean needChaoBao, boolean needFanXie) {
        view.enableChaoBao(needChaoBao);
        view.enableFanXie(needFanXie);
    }

    private void onChaoBaoResult(ChaoBaoUpload.Response response) {
        jkSjList.clear();
        jkSjList.addAll(response.jkSjList);

        // In state 3 the first entry of errorList decides whether the BspInfo is marked verified,
        // so that list must not be empty in this state.
        if (response.state == 3) {
            getTaxDevice().setPwdVerified(response.errorList.get(0).isOK());
        }

        List<ChaoBaoItem> items = buildItems(response.jkSjList);
        // Errors are applied after the rows are built, so failing entries show the error text
        // instead of the computed status.
        applyErrors(items, response.errorList);
        view.updateChaoBaoInfo(items);

        // State 4 ends the run: success means no upload is still needed, and the buttons follow
        // the reply's flags. Any other state is treated as progress.
        if (response.state == 4) {
            view.chaoBaoFinished(!response.needChaoBao);
            updateButtons(response.needChaoBao, response.needFanXie);
        } else {
            int index = indexOfFpLx(response.jkSjList, response.fpLxDm);
            String text = buildChaoBaoStateText(response.fpLxDm, response.state);
            // For example, fpLxDm at index 1 of three entries gives 2/3 followed by the name and
            // status text, and a code not in the list gives 0/3.
            String message = String.format(Locale.getDefault(), "%d/%d %s", index + 1, response.jkSjList.size(), text);
            view.updateChaoBaoState(response.state, message);
        }
    }

    private void onChaoBaoError(ErrorInfo errorInfo) {
        view.chaoBaoSjFailed(errorInfo);
        // A critical error clears the stored BspKl and asks the view to prompt for it again.
        if (handleCriticalError(errorInfo)) {
            view.showEnterBspKl();
        }
    }

    /**
     * Returns the first position whose fplxdm matches, or -1 when none does.
     */
    private int indexOfFpLx(List<JkSj> jkSjList, String fpLxDm) {
        for (int i = 0; i < jkSjList.size(); i++) {
            if (fpLxDm.equals(jkSjList.get(i).fplxdm)) {
                return i;
            }
        }

        return -1;
    }

    private String buildChaoBaoStateText(String fpLxCode, int state) {
        String fpLx = getInvoiceTypeName(fpLxCode);
        String status = "";
        // States other than 1 to 3 leave the status empty, so only the type name and a line break
        // show.
        switch (state) {
            case 1:
                status = "正在上传发票...";
                break;
            case 2:
                status = "正在进行抄报...";
                break;
            case 3:
                status = "正在查询数据...";
                break;
        }
        return String.format("%s:\n%s", fpLx, status);
    }

    /**
     * Only the first min(items, errors) positions are compared, pairing rows and errors by index;
     * for example, three rows and two errors leave the third row's status as built.
     */
    private void applyErrors(List<ChaoBaoItem> items, List<ErrorInfo> errorList) {
        int itemSize = items.size();
        int errorSize = errorList.size();
        if (errorSize < itemSize) {
            itemSize = errorSize;
        }

        for (int i = 0; i < itemSize; i++) {
            ErrorInfo errorInfo = errorList.get(i);
            if (!errorInfo.isOK()) {
                items.get(i).status = errorInfo.text;
            }
        }
    }

    @Override
    public void fanXieJkSj() {
        ChaoBaoFanXieUpload.Request request = new ChaoBaoFanXieUpload.Request(jkSjList, getTaxDevice());
        useCaseExecutor.execute(request, new UseCase.UseCaseCallback<ChaoBaoFanXieUpload.Response>() {
            @Override
            public void onSuccess(ChaoBaoFanXieUpload.Response response) {
                if (!view.isActive()) {
                    return;
                }
                onFanXieResult(response);
            }

            @Override
            public void onError(int code, String error) {
                if (!view.isActive()) {
                    return;
                }

                onFanXieError(new ErrorInfo(code, error));
            }
        });
    }

    private void onFanXieResult(ChaoBaoFanXieUpload.Response response) {
        jkSjList.clear();
        jkSjList.addAll(response.jkSjList);

        // Same rule as in onChaoBaoResult: the first error entry sets the verified flag.
        if (response.state == 3) {
            getTaxDevice().setPwdVerified(response.errorList.get(0).isOK());
        }

        List<ChaoBaoItem> items = buildItems(response.jkSjList);
        applyErrors(items, response.errorList);
        view.updateChaoBaoInfo(items);

        if (response.state == 4) {
            boolean needFanXie = response.needFanXie;
            view.fanXieFinished(!needFanXie);

            // When some entries still need work, each entry whose error is not OK is flagged
            // forceChaoBao, but only if rows and errors line up one to one. The flagged objects
            // stay in jkSjList for the next chaoBaoSj request unless a later reply replaces the
            // list first.
            if (needFanXie) {
                // 没有成功反写的发票，还需要抄报
                if (jkSjList.size() == response.errorList.size()) {
                    for (int i = 0, size = jkSjList.size(); i < size; i++) {
                        if (!response.errorList.get(i).isOK()) {
                            jkSjList.get(i).forceChaoBao = true;
                        }
                    }
                }
            }
            updateButtons(response.needChaoBao, response.needFanXie);
        } else {
            int index = indexOfFpLx(response.jkSjList, response.fpLxDm);
            String text = buildFanXieStateText(response.fpLxDm, response.state);
            String message = String.format(Locale.CHINESE, "%d/%d %s", index + 1, response.jkSjList.size(), text);
            view.updateFanXieState(response.state, message);
        }
    }

    private void onFanXieError(ErrorInfo errorInfo) {
        view.fanXieJkSjFailed(errorInfo);
        if (handleCriticalError(errorInfo)) {
            view.showEnterBspKl();
        }
    }

    /**
     * Used by both upload error paths; for errors that ChaoBaoUpload.isCriticalError accepts, it
     * calls clearErrorBspkl and returns true.
     */
    private boolean handleCriticalError(ErrorInfo errorInfo) {
        if (ChaoBaoUpload.isCriticalError(errorInfo)) {
            getTaxDevice().clearErrorBspkl();
            return true;
        }

        return false;

    }

    private String buildFanXieStateText(String fpLxCode, int state) {
        String fpLx = getInvoiceTypeName(fpLxCode);
        String status = "";
        // Mirrors buildChaoBaoStateText, with different wording for states 1 and 2.
        switch (state) {
            case 1:
                status = "正在进行抄报...";
                break;
            case 2:
                status = "正在进行反写...";
                break;
            case 3:
                status = "正在查询数据...";
                break;
        }
        return String.format("%s:\n%s", fpLx, status);
    }

    @Override
    public void start() {
    }

    @Override
    public void cancelAction() {
        // Reached from the fragment for action codes 17 to 20; it passes null to the registry's
        // cancel.
        useCaseExecutor.cancel(null);
    }
}
