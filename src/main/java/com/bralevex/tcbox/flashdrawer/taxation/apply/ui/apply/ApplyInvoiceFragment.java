/*
 * Shows an invoice application form as a RecyclerView of spinner and input items and submits it
 * through an ApplyContract.Presenter. When the invoice type is set, loadPrepareInfo disables the
 * form and asks the presenter for preparation data; the presenter answers through updateJbrInfo,
 * updateSjrInfo and updatePzDhInfo, which fill parallel name/data lists, and then
 * loadPrepareInfoSuccess enables the inputs. Edits flow back through editTextListener and
 * receiverSelectListener, which copy postal fields into the selected receiver and re-run
 * updateApplyButton. The apply button opens a confirmation dialog, then buildApplyRequest reads
 * each spinner's selectedIndex against its parallel list and hands the request to the presenter.
 * Visual updates are batched through refreshItemsDelayed.
 */
package com.bralevex.tcbox.flashdrawer.taxation.apply.ui.apply;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.flashdrawer.base.AppConfig;
import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.dialog.ByteLengthInputFilter;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.CertTypeDict;
import com.bralevex.tcbox.flashdrawer.taxation.apply.domain.model.InvoiceApplyData;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideBarBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideEndLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.DivideLineBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.EditPropertyBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.EditTextSettings;
import com.bralevex.tcbox.flashdrawer.widget.binder.PropertyViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.binder.SpinnerViewBinder;
import com.bralevex.tcbox.flashdrawer.widget.model.DividerItem;
import com.bralevex.tcbox.flashdrawer.widget.model.FooterItem;
import com.bralevex.tcbox.flashdrawer.widget.model.GroupedItems;
import com.bralevex.tcbox.flashdrawer.widget.model.InputItem;
import com.bralevex.tcbox.flashdrawer.widget.model.PropertyItem;
import com.bralevex.tcbox.flashdrawer.widget.model.SpaceItem;
import com.bralevex.tcbox.flashdrawer.widget.model.SpinnerItem;
import com.bralevex.tcbox.taxdevice.model.HandlerInfo;
import com.bralevex.tcbox.taxdevice.model.InvoiceQuotaInfo;
import com.bralevex.tcbox.taxdevice.model.ReceiverInfo;
import com.bralevex.tcbox.ui.base.OnPageSelectedListener;
import com.bralevex.tcbox.ui.base.ViewFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 发票申领（填表）界面
 */

public class ApplyInvoiceFragment extends ViewFragment
        implements FpLxListener, ApplyContract.View2, OnPageSelectedListener {

    /**
     * Each form item stores its constant's ordinal() as its id, and the listeners map ids back
     * with FormField.values()[id]; editSettings is keyed the same way, so all three must use this
     * one enum.
     */
    public enum FormField {
        INVOICE_KIND,      // 发票种类
        APPLY_QUANTITY,    // 申领数量
        APPLICANT,         // 申领人
        CERT_TYPE,         // 证件类型
        CERT_SN,           // 证件号码
        RECEIVE_TYPE,      // 领票方式
        RECEIVER_NAME,     // 收件人
        APPLY_REMARK,      // 申领说明
        POST_ADDRESS,      // 详细地址
        POST_NAME,         // 姓名
        POST_MOBILE,       // 手机号码
        POST_TELEPHONE,    // 固定电话
        POST_CODE,         // 邮政编码
        POST_REMARK,       // 收件备注

    }

    /**
     * Must be set through setPresenter before the first load, since loadPrepareInfo and
     * submitApply call it without a null check.
     */
    private ApplyContract.Presenter mPresenter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The form items below are created once in buildFormItems and then mutated in place; the
     * adapter shows them and redraws them after refreshItemsDelayed.
     */
    private InputItem quantityField;
    private SpinnerItem invoiceKindItem;

    private SpinnerItem applicantItem;
    private SpinnerItem certTypeItem;
    private InputItem certSnField;
    private SpinnerItem receiveTypeItem;
    /**
     * Holds the postal-contract link; it is shown and hidden together with the postal group.
     */
    private View postContractLayout;

    private InputItem remarkField; // 申领说明

    // 表单分组
    private GroupedItems mainGroup;
    /**
     * applyGroup is always part of mainGroup; postGroup joins it only while express delivery is
     * selected.
     */
    private GroupedItems.Group applyGroup;
    private GroupedItems.Group postGroup;

    /**
     * Not added to postGroup in buildFormItems; showReceiverGroup inserts it before the name field
     * only when saved receivers exist.
     */
    private SpinnerItem receiverSelector;  //下拉选择收件人

    private InputItem postNameField;
    private InputItem postMobileField;
    private InputItem postAddressField;
    private InputItem postCodeField;
    private InputItem postTelephoneField;
    private InputItem postRemarkField;

    private Button applyButton;

    /**
     * Index i of each name list must match index i of its data list, because spinner indices are
     * used directly on the data list.
     */
    private List<String> receiverNames; // 收件人名称列表，与receivers相对应
    private List<String> applicantNames; // 申领人名称列表，与applicants相对应
    private List<String> receiveTypeOptions; // 领票方式列表

    private MultiTypeAdapter adapter; // RecyclerView 适配器

    /**
     * Invoice type code taken from BaseAppContext at start and replaced by onFpLxChanged; it
     * decides whether the delivery method can be chosen.
     */
    private String invoiceTypeCode; // 发票类型代码

    /**
     * Valid receivers from updateSjrInfo, plus otherReceiver appended last when there is at least
     * one.
     */
    private List<ReceiverInfo> receivers = new ArrayList<>();

    /**
     * 其它收件人信息
     * <p>当没有设置收件人时，可输入发票邮寄信息。</p>
     */
    private ReceiverInfo otherReceiver = new ReceiverInfo();
    /**
     * Copied into a new list so the spinner works on its own list rather than the one returned by
     * CertTypeDict.
     */
    private List<String> certTypeNames = new ArrayList<>(CertTypeDict.getNameList());
    private List<HandlerInfo> applicants = new ArrayList<>(); // 申领人信息
    private List<String> invoiceKindNames = new ArrayList<>();
    /**
     * Parallel to invoiceKindNames; buildApplyRequest picks the code at the invoice kind spinner's
     * selectedIndex.
     */
    private List<String> taxDocCodes = new ArrayList<>(); // 发票种类代码

    /**
     * Pull-to-refresh reloads the preparation data with refresh set to true; the first load passes
     * false.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadPrepareInfo(true);
        }
    };

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The layout must contain toolbar, warningBar, fieldList, doApply, refreshLayout,
        // postContractLayout and showPostContract ids, all looked up without null checks.
        View view = inflater.inflate(R.layout.page_apply_invoice, container, false);

        // 设置工具栏
        setToolbar(view, R.id.toolbar, true);

        initViews(view);

        return view;
    }

    @SuppressWarnings("unchecked")
    private void initViews(View view) {

        // Filled before the adapter exists so that EditPropertyBinder finds input settings for
        // every InputItem on its first bind.
        initEditSettings();

        setWarningView(view.findViewById(R.id.warningBar),
                (TextView) view.findViewById(R.id.warningLabel));

        // RecyclerView
        adapter = new MultiTypeAdapter(buildFormItems());
        // One binder per item class; spinners and inputs report changes to this fragment's two
        // listeners.
        adapter.register(DividerItem.class, new DivideLineBinder());
        adapter.register(FooterItem.class, new DivideEndLineBinder());
        adapter.register(SpaceItem.class, new DivideBarBinder());
        adapter.register(PropertyItem.class, new PropertyViewBinder());
        adapter.register(SpinnerItem.class, new SpinnerViewBinder(receiverSelectListener));
        adapter.register(InputItem.class, new EditPropertyBinder(editTextListener));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.fieldList);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        applyButton = (Button) view.findViewById(R.id.doApply);
        applyButton.setOnClickListener(clickListener);

        // 右侧显示当前发票类型名称
        ((TextView) view.findViewById(R.id.id_right)).setText(BaseAppContext.getInstance().getFpLxMc());
        // Read after the adapter is built, so the first load below uses the code current at this
        // point.
        invoiceTypeCode = BaseAppContext.getInstance().getFpLxDm();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(refreshListener);

        postContractLayout = view.findViewById(R.id.postContractLayout);
        postContractLayout.setVisibility(View.GONE); //默认情况下使用自行领取，隐藏收件人信息

        view.findViewById(R.id.showPostContract)
                .setOnClickListener(v -> showPostContract());

        // Queued on the view so that the first load, with its refresh spinner, starts after
        // onCreateView has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onFpLxChanged(invoiceTypeCode); // 发票类型
            }
        });

        // Must come after applyButton is assigned and the items are built, since it touches both;
        // the form stays locked until loadPrepareInfoSuccess.
        disableInputs();
    }

    /**
     * Builds both groups but puts only applyGroup in mainGroup, so the first list holds only
     * application fields; the spinner lists are handed over by reference, so later clear/add calls
     * change what the spinners show.
     */
    private Items buildFormItems() {
        // 表单分为申领信息和邮寄信息2组
        mainGroup = new GroupedItems();
        mainGroup.setHasTopDivider(false);

        // The second argument is passed to GroupedItems.Group together with the key; applyGroup
        // uses 1 and postGroup uses 2.
        applyGroup = new GroupedItems.Group("applyForm", 1);
        {
            // 发票种类
            invoiceKindNames = new ArrayList<>();
            // The first three SpinnerItem arguments are the id, title and hint, followed by the
            // shared option list and a starting index of 0.
            invoiceKindItem = new SpinnerItem(FormField.INVOICE_KIND.ordinal(),
                    "发票种类", "请选择发票种类", invoiceKindNames, 0);
            invoiceKindItem.enabledRightButton = false;
            applyGroup.add(invoiceKindItem);

            // 申领数量
            quantityField = new InputItem("申领数量", "", "需要申领的发票份数");
            quantityField.id = FormField.APPLY_QUANTITY.ordinal();
            applyGroup.add(quantityField);

            // 申领人
            applicantNames = new ArrayList<>();
            applicantItem = new SpinnerItem(FormField.APPLICANT.ordinal(),
                    "\u3000申领人", "请选择", applicantNames, 0);
            applyGroup.add(applicantItem);

            // 证件类型
            certTypeItem = new SpinnerItem(FormField.CERT_TYPE.ordinal(),
                    "证件类型", "请选择", certTypeNames, 0);
            applyGroup.add(certTypeItem);

            // 证件号码
            certSnField = new InputItem("证件号码", "", "请输入证件的号码");
            certSnField.id = FormField.CERT_SN.ordinal();
            applyGroup.add(certSnField);

            // 申领说明
            remarkField = new InputItem("申领说明", "", "发票申领说明信息（选填）");
            remarkField.id = FormField.APPLY_REMARK.ordinal();
            applyGroup.add(remarkField);

            // 领票方式
            receiveTypeOptions = new ArrayList<>();
            receiveTypeOptions.add("自行领取");
            receiveTypeOptions.add("快递邮寄");

            // Option 0 is self pickup and option 1 is express mail; the listener,
            // updateApplyButton and buildApplyRequest all depend on this order.
            receiveTypeItem = new SpinnerItem(FormField.RECEIVE_TYPE.ordinal(),
                    "领票方式", "请选择申领人", receiveTypeOptions, 0);
            applyGroup.add(receiveTypeItem);
        }
        mainGroup.putGroup(applyGroup);

        // 收件人邮寄信息（默认不显示）
        postGroup = new GroupedItems.Group("postInfo", 2);
        {
            // receiverSelector gets its own id and list but stays outside postGroup until
            // showReceiverGroup decides to insert it.
            receiverNames = new ArrayList<>();
            receiverSelector = new SpinnerItem(FormField.RECEIVER_NAME.ordinal(),
                    "\u3000收件人", "请选择收件人", receiverNames, 0);

            // 姓名
            postNameField = new InputItem("姓\u3000\u3000名", "", "请输入收件人的姓名");
            postNameField.id = FormField.POST_NAME.ordinal();
            postGroup.add(postNameField);

            // 手机号码
            postMobileField = new InputItem("手机号码", "", "请输入收件人的手机号码");
            postMobileField.id = FormField.POST_MOBILE.ordinal();
            postGroup.add(postMobileField);

            // 详细地址
            postAddressField = new InputItem("详细地址", "", "请输入详细的邮寄地址");
            postAddressField.id = FormField.POST_ADDRESS.ordinal();
            postGroup.add(postAddressField);

            // 邮政编码
            postCodeField = new InputItem("邮政编码", "", "请输入地址的邮政编码");
            postCodeField.id = FormField.POST_CODE.ordinal();
            postGroup.add(postCodeField);

            // 固定电话
            postTelephoneField = new InputItem("固定电话", "", "请输入收件人的固定电话（选填）");
            postTelephoneField.id = FormField.POST_TELEPHONE.ordinal();
            postGroup.add(postTelephoneField);

            // 收件备注
            postRemarkField = new InputItem("收件备注", "", "备注信息（选填）");
            postRemarkField.id = FormField.POST_REMARK.ordinal();
            postGroup.add(postRemarkField);
        }

        // refresh() rebuilds the flat item list from the groups now in mainGroup.
        return mainGroup.refresh().getItems();
    }

    /**
     * Locks every field and the button while data is loading and after a successful submission.
     */
    private void disableInputs() {
        invoiceKindItem.enabled = false;
        quantityField.enabled = false;
        applicantItem.enabled = false;
        certTypeItem.enabled = false;
        certSnField.enabled = false;
        receiveTypeItem.enabled = false;
        remarkField.enabled = false;
        applyButton.setEnabled(false);

        receiverSelector.enabled = false;
        postNameField.enabled = false;
        postMobileField.enabled = false;
        postAddressField.enabled = false;
        postCodeField.enabled = false;
        postTelephoneField.enabled = false;
        postRemarkField.enabled = false;
    }

    /**
     * Spinners are enabled only when they have options; certificate type and number follow the
     * applicant spinner, so without applicants the certificate fields stay locked. The button is
     * decided separately by updateApplyButton.
     */
    private void enableInputs() {
        invoiceKindItem.enabled = invoiceKindItem.itemList.size() > 0;
        quantityField.enabled = true;
        applicantItem.enabled = applicantItem.itemList.size() > 0;
        certTypeItem.enabled = applicantItem.enabled;
        certSnField.enabled = certTypeItem.enabled;
        receiveTypeItem.enabled = !AppConfig.FP_DIAN_ZI_PIAO.equals(invoiceTypeCode); // 电子发票不能选择领票方式，强制为自行领取
        remarkField.enabled = true;

        receiverSelector.enabled = receiverSelector.itemList.size() > 0;
        postNameField.enabled = true;
        postMobileField.enabled = true;
        postAddressField.enabled = true;
        postCodeField.enabled = true;
        postTelephoneField.enabled = true;
        postRemarkField.enabled = true;

        updateApplyButton();
    }

    /**
     * Keeps the passed list itself as applicants, so its order must match applicantNames, which is
     * rebuilt from it in the same loop.
     */
    @Override
    public void updateJbrInfo(List<HandlerInfo> applicants) {
        applicantNames.clear();

        for (HandlerInfo info : applicants) {
            applicantNames.add(info.jbrXm);
        }

        this.applicants = applicants;
        // Pre-fills the certificate fields from the first applicant; the applicant spinner starts
        // at index 0, which keeps the two consistent.
        if (applicants.size() > 0)
            fillApplicant(applicants.get(0)); // 默认选中第一项

        applicantItem.enabled = !applicantNames.isEmpty(); // 有数据则允许选择
        refreshItemsDelayed();
    }

    /**
     * Keeps only receivers whose isValid() passes. With two valid receivers the lists end up with
     * three entries, the last being otherReceiver labelled as "other"; with none, the form is
     * filled from otherReceiver instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateSjrInfo(List<ReceiverInfo> receivers) {
        this.receivers.clear();

        this.receiverNames.clear();

        for (ReceiverInfo item : receivers) {
            if (item.isValid()) { // 对输入的收件人信息进行基本的校验
                this.receivers.add(item);
                this.receiverNames.add(item.name);
            }
        }

        // Set before "other" is appended, so the selector is enabled only when at least one real
        // receiver exists.
        this.receiverSelector.enabled = !this.receiverNames.isEmpty();

        if (this.receivers.size() > 0) {
            this.receivers.add(otherReceiver);
            this.receiverNames.add("其他");
        } else {
            fillReceiver(otherReceiver);
        }

        refreshItemsDelayed();
    }

    /**
     * Builds each label as code-name, so code "A" and name "B" become "A-B", and stores the code
     * at the same index in taxDocCodes.
     */
    @Override
    public void updatePzDhInfo(List<InvoiceQuotaInfo> quotaInfo) {

        invoiceKindNames.clear();
        taxDocCodes.clear();

        for (InvoiceQuotaInfo item : quotaInfo) {
            invoiceKindNames.add(String.format("%s-%s", item.fpZlDm, item.fpZlMc));

            taxDocCodes.add(item.fpZlDm);
        }

        // Re-applied here so an electronic invoice type resets the delivery method to self pickup
        // and hides the postal group.
        updateReceiveTypeState();
        refreshItemsDelayed();
    }

    @Override
    public void loadPrepareInfoSuccess() {
        // Ends the refresh spinner and unlocks fields based on what the update callbacks loaded.
        refreshLayout.setRefreshing(false);
        enableInputs();
    }

    @Override
    public void loadPrepareInfoFailed(ErrorInfo errInfo) {
        // Inputs stay disabled after a failed load; pulling to refresh retries.
        refreshLayout.setRefreshing(false);
        showWarning(errInfo.text);
    }

    /**
     * Locks the form so the same request cannot be sent again, then reports applied as true to the
     * caller.
     */
    @Override
    public void applySuccess() {
        hideWaitingDialog();
        disableInputs();
        showLongToast("提交申领成功"); // 提交发票申领成功
        returnResult(true);
    }

    /**
     * Keeps the form enabled so the user can correct it and submit again.
     */
    @Override
    public void applyFailed(ErrorInfo err) {
        hideWaitingDialog();
        showWarning(err.text);
    }

    @Override
    public void onPageSelected() {

    }

    /////////////////////////////////////////////// Implements Interfaces //////////////////////////////////////////////////

    /**
     * 下拉选择列表的触发事件监听
     */
    private SpinnerViewBinder.SpinListener receiverSelectListener = new SpinnerViewBinder.SpinListener() {
        // Returns true without any further work when the selection did not change; otherwise it
        // acts on the field and schedules a redraw.
        @SuppressWarnings("unchecked")
        @Override
        public boolean onSelectedChanged(SpinnerItem item, int newIndex, int oldIndex) {
            if (oldIndex == newIndex)
                return true;

            FormField ff = FormField.values()[item.id];
            switch (ff) {
                case APPLICANT:   // 申领人
                    // applicants.get throws when newIndex is outside the list; indices are valid
                    // only while applicantNames and applicants have the same size.
                    if (applicants.get(newIndex) != null)
                        fillApplicant(applicants.get(newIndex));
                    break;
                case RECEIVE_TYPE: // 领票方式
                    // Index 0 is self pickup and removes the postal group; index 1 is express,
                    // which shows the group and refills it from the selected receiver so the form
                    // matches the selector.
                    if (newIndex == 0)
                        hideReceiverGroup(); // 隐藏收件人组信息
                    else if (newIndex == 1) {
                        showReceiverGroup();  // 显示收件人组信息
                        if (receiverSelector.selectedIndex > -1 && !receivers.isEmpty())
                            fillReceiver(receivers.get(receiverSelector.selectedIndex));
                    }
                    break;
                case RECEIVER_NAME:  // 收件人
                    // Picking the last entry, "other", loads otherReceiver, whose fields keep what
                    // was typed earlier through syncReceiverFromForm.
                    if (receiverNames.size() > 0) {
                        ReceiverInfo receiverInfo = receivers.get(newIndex);
                        fillReceiver(receiverInfo);
                    }
                    break;
                default:
                    break;
            }

            refreshItemsDelayed();
            return false;
        }

        @Override
        public void onRightButtonClicked(SpinnerItem item) {
        }
    };

    /**
     * 监听文本编辑框中文本的变动，如果变动，则同步收件人信息并重新检测申领按钮的可用性
     */
    private EditPropertyBinder.SettingsProvider editTextListener = new EditPropertyBinder.SettingsProvider() {
        @Override
        public EditTextSettings getEditTextSettings(InputItem item) {
            // Looks up the settings registered in initEditSettings under the item's ordinal id.
            return editSettings.get(item.id);
        }

        @Override
        public void afterChangedListener(int itemId, String value) {
            FormField ff = FormField.values()[itemId];
            switch (ff) {
                // Quantity and certificate number only affect whether the button is enabled.
                case CERT_SN: // 申领人证件号码
                case APPLY_QUANTITY: // 申领数量
                    updateApplyButton();
                    break;
                // These four postal fields are both saved into the current receiver and checked by
                // updateApplyButton.
                case POST_ADDRESS:  // 收件人地址
                case POST_NAME:   // 收件人姓名
                case POST_MOBILE: // 收件人手机号
                case POST_CODE:   // 邮政编码
                    syncReceiverFromForm();
                    updateApplyButton();
                    break;
                // Telephone and remark are optional, so they are saved but do not change the
                // button state.
                case POST_TELEPHONE: // 固定电话
                case POST_REMARK:    // 收件人备注
                    syncReceiverFromForm();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Maps FormField ordinals to input settings; filled once by initEditSettings.
     */
    private Map<Integer, EditTextSettings> editSettings = new HashMap<>();

    /**
     * 申领按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The same listener is only attached to doApply, so other ids are ignored.
            if (viewId == R.id.doApply)
                showApplyConfirm();
        }
    };

    @SuppressWarnings("unchecked")
    private void initEditSettings() {

        // 数量
        EditTextSettings eds = new EditTextSettings();
        // Quantity accepts digits only, up to 4 characters.
        eds.filters = new InputFilter[]{new InputFilter.LengthFilter(4)};
        eds.inputType = InputType.TYPE_CLASS_NUMBER;
        editSettings.put(FormField.APPLY_QUANTITY.ordinal(), eds);

        // 证件号码
        eds = new EditTextSettings();
        // Certificate number input forces capital letters.
        eds.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        editSettings.put(FormField.CERT_SN.ordinal(), eds);

        // 申领说明
        eds = new EditTextSettings();
        eds.singleLine = false;
        eds.lines = 3;
        eds.maxLines = -1;
        // Remark, address and postal remark are multi-line fields limited by ByteLengthInputFilter
        // with 400, 200 and 100.
        eds.filters = new InputFilter[]{new ByteLengthInputFilter(400)};
        eds.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        editSettings.put(FormField.APPLY_REMARK.ordinal(), eds);

        // 邮寄地址
        eds = new EditTextSettings();
        eds.singleLine = false;
        eds.lines = 3;
        eds.maxLines = -1;
        eds.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        eds.filters = new InputFilter[]{new ByteLengthInputFilter(200)};
        editSettings.put(FormField.POST_ADDRESS.ordinal(), eds);

        // 邮寄备注
        eds = new EditTextSettings();
        eds.singleLine = false;
        eds.lines = 3;
        eds.maxLines = -1;
        eds.filters = new InputFilter[]{new ByteLengthInputFilter(100)};
        eds.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        editSettings.put(FormField.POST_REMARK.ordinal(), eds);

        // 收件人姓名
        eds = new EditTextSettings();
        eds.filters = new InputFilter[]{new ByteLengthInputFilter(20)};
        eds.inputType = InputType.TYPE_CLASS_TEXT;
        editSettings.put(FormField.POST_NAME.ordinal(), eds);

        // 手机号
        eds = new EditTextSettings();
        eds.inputType = InputType.TYPE_CLASS_NUMBER;
        // Mobile allows 11 digits, the same length updateApplyButton requires before enabling
        // express delivery.
        eds.filters = new InputFilter[]{new InputFilter.LengthFilter(11)};
        editSettings.put(FormField.POST_MOBILE.ordinal(), eds);

        // 邮编
        eds = new EditTextSettings();
        eds.inputType = InputType.TYPE_CLASS_NUMBER;
        // Postal code allows 6 digits, also the minimum updateApplyButton checks for express
        // delivery.
        eds.filters = new InputFilter[]{new InputFilter.LengthFilter(6)};
        editSettings.put(FormField.POST_CODE.ordinal(), eds);

        // 固定电话
        eds = new EditTextSettings();
        eds.inputType = InputType.TYPE_CLASS_NUMBER;
        eds.filters = new InputFilter[]{new InputFilter.LengthFilter(20)};
        editSettings.put(FormField.POST_TELEPHONE.ordinal(), eds);
    }

    /**
     * Each spinner's selectedIndex is used directly on its parallel list, so this is called only
     * from submitApply, reached through the button that updateApplyButton enables once invoice
     * kinds are loaded.
     */
    private InvoiceApplyData buildApplyRequest() {

        InvoiceApplyData request = new InvoiceApplyData();
        request.fpLxDm = invoiceTypeCode;
        request.fpZlDm = taxDocCodes.get(invoiceKindItem.selectedIndex);
        // The quantity text is parsed by TaxNumberFormat; updateApplyButton has already required a
        // result above zero.
        request.quantity = TaxNumberFormat.parseInt(quantityField.value);
        request.jbrXm = applicantNames.get(applicantItem.selectedIndex);
        // Converts the shown certificate type name back to its code through CertTypeDict.
        request.zjLx = CertTypeDict.getCode(certTypeNames.get(certTypeItem.selectedIndex));
        request.zjHm = certSnField.value;
        // Spinner index 0 gives 1 and any other index gives 2, so express mail is sent as 2.
        request.lpFs = receiveTypeItem.selectedIndex == 0 ? 1 : 2;  // 领票方式:    1：自行领用  2：快递邮寄
        request.slSm = remarkField.value; // 申领说明

        request.date = new Date();

        // The receiver is built from the current postal fields only for express delivery; for self
        // pickup sjr is left unset.
        if (request.lpFs == 2)
            request.sjr = buildReceiverFromForm();

        return request;
    }

    /**
     * 构建收件人信息，<strong>注意：</strong>仅当使用快递邮寄时有效
     */
    private ReceiverInfo buildReceiverFromForm() {
        ReceiverInfo r = new ReceiverInfo();
        writeReceiverFields(r);
        return r;
    }

    /**
     * 填写收件人字段
     */
    private void writeReceiverFields(ReceiverInfo r) {
        r.name = postNameField.value; // 收件人
        r.mobile = postMobileField.value; // 手机号
        r.address = postAddressField.value; // 收件地址
        r.postCode = postCodeField.value; // 收件邮编
        r.telephone = postTelephoneField.value; // 固定电话
        r.remark = postRemarkField.value; // 收件备注
    }

    /**
     * 更新申领按钮的可用性
     */
    private void updateApplyButton() {
        applyButton.setEnabled(false);

        // 发票种类列表不为空才能执行申领发票
        if (taxDocCodes.isEmpty() || taxDocCodes.size() != invoiceKindNames.size())
            return;

        // For example "0" or text that parses to zero keeps the button disabled.
        if (TaxNumberFormat.parseInt(quantityField.value) <= 0)
            return;

        if (certSnField.value.isEmpty())
            return;

        // 如果选择了快递领票（下标：1），必须输入收件人、手机号、地址和邮编信息
        if (receiveTypeItem.selectedIndex == 1
                && (postNameField.value.length() < 2
                || postMobileField.value.length() < 11
                || postAddressField.value.length() < 8
                || postCodeField.value.length() < 6)) {
            return;
        }

        applyButton.setEnabled(true);
    }

    /**
     * Copies the receiver's fields into the form, replacing anything typed, then re-checks the
     * button and redraws.
     */
    private void fillReceiver(ReceiverInfo receiver) {
        postNameField.value = receiver.name;
        postMobileField.value = receiver.mobile;
        postAddressField.value = receiver.address;
        postCodeField.value = receiver.postCode;
        postTelephoneField.value = receiver.telephone;
        postRemarkField.value = receiver.remark;

        updateApplyButton();
        refreshItemsDelayed();
    }

    /**
     * Sets the certificate type name and number from the applicant; with null the fields keep
     * their values but the button is still re-checked.
     */
    private void fillApplicant(HandlerInfo applicant) {
        if (applicant != null) {
            certTypeItem.setText(CertTypeDict.getName(applicant.zjLx));
            certSnField.value = applicant.zjHm;
        }
        updateApplyButton();
        refreshItemsDelayed();
    }

    /**
     * 电子发票只能自行领取，其它发票可选择领票方式
     */
    private void updateReceiveTypeState() {
        // Forces self pickup and removes the postal group for the electronic invoice type; other
        // types get the spinner back.
        if (AppConfig.FP_DIAN_ZI_PIAO.equals(invoiceTypeCode)) {
            receiveTypeItem.selectedIndex = 0;
            receiveTypeItem.enabled = false;
            hideReceiverGroup();
        } else {
            receiveTypeItem.enabled = true;
        }
    }

    /**
     * Saves typed postal fields into the receiver the selector points to. With receivers [A, B,
     * other] and selection 2, edits go into otherReceiver; with no receivers they always go into
     * otherReceiver.
     */
    private void syncReceiverFromForm() {
        // 同步修改在填写的最新信息
        // 如果在收件人下拉选择列表中选择了收件人，则应将收件人邮寄信息字段的值写入该收件人否则写到"其他"收件人项目中
        ReceiverInfo current = otherReceiver;
        if (!receivers.isEmpty()) {
            int index = receiverSelector.selectedIndex;
            if (index >= 0 && index < receivers.size())
                current = receivers.get(index);
        }
        writeReceiverFields(current);
    }

    /**
     * 申领发票
     */
    private void submitApply() {

        showWaitingDialog("正在提交申领...");
        hideWarning();

        mPresenter.doApply(buildApplyRequest());
    }

    @Override
    public void setPresenter(ApplyContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    ////////////////////////////////////////// FpLxListener /////////////////////////////////////

    @Override
    public void onFpLxChanged(final String fpLx) {
        invoiceTypeCode = fpLx;
        loadPrepareInfo(false);
    }

    /**
     * Disables the form before asking the presenter, so nothing can be edited or submitted until
     * loadPrepareInfoSuccess runs.
     */
    private void loadPrepareInfo(boolean refresh) {
        hideWarning();
        refreshLayout.setRefreshing(true);
        disableInputs();
        mPresenter.loadApplyPrepareInfo(invoiceTypeCode, refresh);
    }

    /**
     * One shared instance, so removeCallbacks in refreshItemsDelayed can cancel a pending redraw.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Removes the selector first so it is never added twice, and inserts it before the name field
     * only when receiver names exist; the list is then rebuilt from mainGroup with postGroup
     * included.
     */
    private void showReceiverGroup() {
        postGroup.remove(receiverSelector);
        if (receiverNames.size() > 0)
            postGroup.insert(receiverSelector, postNameField, -1);
        else
            postGroup.remove(receiverSelector);

        mainGroup.putGroup(postGroup);
        adapter.setItems(mainGroup.refresh().getItems());
        refreshItemsDelayed();

        postContractLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes postGroup from mainGroup by its key and rebuilds the list; the typed postal values
     * stay in the items and in the receivers.
     */
    private void hideReceiverGroup() {
        mainGroup.removeGroup(postGroup.key);
        adapter.setItems(mainGroup.refresh().getItems());

        refreshItemsDelayed();
        postContractLayout.setVisibility(View.GONE);
    }

    /**
     * Merges several quick changes into one notifyDataSetChanged: each call cancels the pending
     * redraw and schedules a new one 60 ms later. Without a view it redraws at once, and before
     * the adapter exists it does nothing.
     */
    private void refreshItemsDelayed() {
        if (adapter == null)
            return;

        View v = getView();
        if (v == null) {
            refreshRunnable.run();
        } else {
            v.removeCallbacks(refreshRunnable);
            v.postDelayed(refreshRunnable, 60L);
        }

    }

    /**
     * Sends the request only after the right button confirms; the left button just closes the
     * dialog so the form can be checked again.
     */
    private void showApplyConfirm() {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("发票申领")
                .setContent("请确认你填写的申领信息是否正确？")
                .setButtonLeft("再检查一下")
                .setButtonRight("确认申领")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                        submitApply();
                    }
                })
                .show();
    }

    /**
     * Shows the taxpayer statement text with a close button; the right button gets an empty label
     * and also only closes.
     */
    private void showPostContract() {
        new SimpleDialog(getActivity(), false, false)
                .setTitle("纳税人声明")
                .setContent(getString(R.string.post_contract_text))
                .setButtonLeft("关闭")
                .setButtonRight("")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Hands an Intent to returnForResult with the boolean extra "applied"; this is called only
     * after a successful submission.
     */
    private void returnResult(boolean applied) {
        Intent intent = new Intent();
        intent.putExtra("applied", applied);
        returnForResult(intent);
    }
}
