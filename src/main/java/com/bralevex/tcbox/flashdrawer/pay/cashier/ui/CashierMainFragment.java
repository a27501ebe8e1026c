/*
 * Runs the cashier page. It keeps a local list of goods lines, with each discount line placed
 * directly after the goods line it belongs to, and pushes every change to the presenter through
 * saveTaxGoods. The presenter drives the page back through the CashierContract.View2 callbacks.
 * showInvoicePageSpecs must arrive first, because applyPageSpecs creates the taxGoodsList and
 * goodsAdapter that every other list method uses. When exactly one line matches the selected
 * goods, the amount field is editable; otherwise the list is shown and the amount is read-only.
 * Paying reads the amount, opens barcode capture, sends an all-digit code to doPay, and then calls
 * doQueryorder once waitPay delivers the order number.
 */
package com.bralevex.tcbox.flashdrawer.pay.cashier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.activity.CaptureActivity;
import com.bralevex.tcbox.data.TaxNumberFormat;
import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.base.FlashDrawerApp;
import com.bralevex.tcbox.flashdrawer.dialog.DisplayUtils;
import com.bralevex.tcbox.flashdrawer.dialog.SignedDecimalInputFilter;
import com.bralevex.tcbox.flashdrawer.dialog.SimpleDialog;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.domain.model.OnGoodsChangeListener;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsEditAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.GoodsSelectAdapter;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.TaxGoodsHelper;
import com.bralevex.tcbox.flashdrawer.invoice.viewmodel.TaxGoodsModel;
import com.bralevex.tcbox.flashdrawer.mainpage.MainItem;
import com.bralevex.tcbox.flashdrawer.pay.result.OrderResult;
import com.bralevex.tcbox.flashdrawer.pay.usecase.QrcodePay.QrcodePayRequest;
import com.bralevex.tcbox.flashdrawer.widget.payWay.PayWayItemBinder;
import com.bralevex.tcbox.flashdrawer.widget.payWay.PayWayView;
import com.bralevex.tcbox.taxation.arith.TaxArith;
import com.bralevex.tcbox.taxdevice.model.PageSpecs;
import com.bralevex.tcbox.ui.base.ViewFragment;
import com.bralevex.tcbox.ui.widget.ClearEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class CashierMainFragment extends ViewFragment implements CashierContract.View2 {
    private static final String TAG = "CashierMainFragment";

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; calling unbind a
     * second time throws IllegalStateException.
     */
    Unbinder unbinder;
    @BindView(R.id.goodsItemLayout)  LinearLayout mGoodsItemLayout;
    @BindView(R.id.goodsListLayout)  LinearLayout mGoodsListLayout;
    @BindView(R.id.goods_name)       TextView mGoodsName;
    @BindView(R.id.amount)           ClearEditText mAmountField;
    @BindView(R.id.choose_goods)     TextView mChooseGoods;
    @BindView(R.id.goodsList)        RecyclerView mGoodListView;
    @BindView(R.id.tv_seleted)       TextView tvSeleted;
    @BindView(R.id.tv_selet)         TextView tvSelet;

    /**
     * Set through setPresenter, and it must be in place before onResume, which calls start on it.
     */
    private CashierContract.Presenter mPresenter;


    /**商品列表**/
    private List<TaxGoodsModel> taxGoodsList;
    /**商品列表适配器**/
    private GoodsEditAdapter goodsAdapter;
    /**
     * Choices for the goods picker. It stays null until updateSkuList or showSkuPicker creates it,
     * and after that it is only refilled in place, so the reference never changes.
     */
    private List<TaxGoodsModel> skuList;
    private MaterialDialog goodsPickerDialog;
    private BottomSheetDialog payWayDialog;
    private PayWayView payWayView;

    private TaxNumberFormat amountFormatter = new TaxNumberFormat();
    /**
     * The one goods line the amount field is tied to. showGoodsList sets it only when the single
     * saved line matches by isSameSpbm, and clears it when the list holds any other number of
     * lines.
     */
    private TaxGoodsModel selectedGoods = null;
    /**
     * Wallet code sent with doPay. It starts at QrcodePayRequest.WALLET_WENXIN until the pay-way
     * sheet replaces it with the picked item's getWallet().
     */
    private int walletType = QrcodePayRequest.WALLET_WENXIN;

    public static CashierMainFragment newInstance() {
        return new CashierMainFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without a parent, and the views are bound before initViews runs,
        // because initViews reads the bound fields.
        View root = inflater.inflate(R.layout.page_cashier_main_list, null);
        unbinder = ButterKnife.bind(this, root);
        initViews(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, which includes coming back from the barcode capture screen.
        mPresenter.start();
    }

    private void initViews(View rootView) {
        setToolbar(rootView, R.id.toolbar, true);
        mAmountField.setFilters(new InputFilter[]{new SignedDecimalInputFilter(4, 2)});

        // 初始化RecyclerView, 以及布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mGoodListView.setLayoutManager(linearLayoutManager);

        // 添加支付方式的弹出框
        payWayDialog = new BottomSheetDialog(getContext());
        payWayView = new PayWayView(getContext());
        payWayDialog.setContentView(payWayView.createView());

        payWayView.setOnItemClickListener(new PayWayItemBinder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, MainItem item) {
                // Only the label and walletType change here, so any amount already entered and the
                // goods list stay as they are.
                tvSeleted.setText("使用" + item.getTitle() + "收款，");
                payWayDialog.dismiss();

                walletType = item.getWallet();
            }
        });
    }

    @OnClick(R.id.to_pay)
    public void btnPay() {
        startScan();
    }

    @OnClick(R.id.choose_goods)
    public void tvChooseGoods() {
        // Tapping the choose-goods text drops every line, discount lines included, instead of
        // opening the picker; the picker is opened by the adapter's add callback.
        clearGoodsList();
    }

    @OnClick(R.id.tv_selet)
    public void tvSelet() {
        payWayDialog.show();
    }

    // 设置页面规则
    private void applyPageSpecs(PageSpecs pageSpecs) {
        // The page size also sets the list's minimum height: DisplayUtils.dip2px(30) per row, for
        // half the page size, with at least 3 rows. For example, a page size of 8 gives 4 rows,
        // and a page size of 5 gives 5/2 = 2, which is raised to 3.
        int maxItemCount = pageSpecs.getPageSize();
        // Each call builds a new list and adapter, so lines held before are gone from the view
        // until showGoodsList refills them.
        taxGoodsList = new ArrayList<>();
        goodsAdapter = new GoodsEditAdapter(getActivity(), taxGoodsList, maxItemCount);
        goodsAdapter.setShowTaxRate(false); // 不显示税率
        goodsAdapter.setInvoicePageSpecs(pageSpecs);
        mGoodListView.setAdapter(goodsAdapter);

        // 设置RecyclerView的占位最小高度
        mGoodListView.setMinimumHeight(DisplayUtils.dip2px(getActivity(), 30)
                * (maxItemCount / 2 < 3 ? 3 : maxItemCount / 2));
        goodsAdapter.setonAddGoodItemClickListener(new OnGoodsChangeListener() {
            @Override // 添加商品时回调
            public void onAddGoodListener() {
                // Opening the picker adds nothing by itself; the picker's item click does the
                // insertion.
                showSkuPicker();
            }

            @Override
            public void onQueryMoreGoodListener() {

            }

            @Override
            public void onRemoveGoodListener(int goodPostion) {
                // 下一个是不是折扣项
                if (goodPostion >= taxGoodsList.size() - 1) { // 最后一项了
                    taxGoodsList.remove(goodPostion);
                    goodsAdapter.notifyDataSetChanged();

                    mPresenter.saveTaxGoods(taxGoodsList);
                    return;
                }

                TaxGoodsModel nextItem = taxGoodsList.get(goodPostion + 1);
                // Discount lines are inserted right after their goods line, so removing twice at
                // the same index takes out the line and then the discount that has shifted into
                // its place. For example, removing position 0 from [A, A-discount, B] leaves [B].
                if (nextItem.isDiscount) { // 下一项为折扣项目，需要把对应的折扣项目也删除
                    taxGoodsList.remove(goodPostion);
                    taxGoodsList.remove(goodPostion);
                } else {
                    taxGoodsList.remove(goodPostion);
                }
                goodsAdapter.notifyDataSetChanged();

                mPresenter.saveTaxGoods(taxGoodsList);
            }

            @Override
            public void onUpdateAllGoodMoney(List<TaxGoodsModel> totalGoodsList) {
                // Unlike the other saves, this one filters out discount lines, so the presenter
                // receives only goods lines: [A, A-discount, B] is saved as [A, B].
                List<TaxGoodsModel> result = new ArrayList<>();
                for (int i = 0; i < totalGoodsList.size(); i++) {
                    if (!totalGoodsList.get(i).isDiscount) { // 过滤掉折扣项目
                        result.add(totalGoodsList.get(i));
                    }
                }
                mPresenter.saveTaxGoods(result);
            }
        });
    }

    private void showSkuPicker() {
        // The picker can open before updateSkuList has run, in which case it shows an empty list.
        if (skuList == null) {
            skuList = new ArrayList<>();
        }

        GoodsSelectAdapter goodsSelectAdapter = new GoodsSelectAdapter(getContext(), skuList);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sel_good, null);

        // 返回
        View cancelButton = contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsPickerDialog.dismiss();
            }
        });

        final ListView skuListView = (ListView) contentView.findViewById(R.id.id_good_list);
        skuListView.setAdapter(goodsSelectAdapter);
        skuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new line is built by copyAsSaleItem. A result of -1 from addTaxGoodsToLocal
                // means no further line may be added, and this method then adds nothing.
                TaxGoodsModel newItem = copyAsSaleItem(skuList.get(position));
                if (mPresenter.addTaxGoodsToLocal(taxGoodsList, newItem) == -1) {
                    showShortToast(getResources().getString(R.string.add_fail)); // 不能再添加商品了
                    goodsPickerDialog.dismiss();
                    return;
                }

                // 添加成功
                taxGoodsList.add(newItem);

                // 判断是否需要添加折扣项，如果需要，则同时添加折扣项，包括添加到adapter中
                TaxGoodsModel discountGoods = TaxGoodsHelper.getDiscountModel(newItem);
                // When getDiscountModel returns a discount line, it goes directly after its goods
                // line, which is the order onRemoveGoodListener relies on.
                if (discountGoods != null) {
                    taxGoodsList.add(discountGoods);
                }

                goodsAdapter.notifyDataSetChanged();
                goodsPickerDialog.dismiss();
                // The presenter gets the list after each pick, so the amount is the goods' total.
                mPresenter.saveTaxGoods(taxGoodsList);
            }
        });

        // 隐藏”成功“按钮
        ImageView successButton = (ImageView) contentView.findViewById(R.id.makeDone);
        successButton.setVisibility(View.GONE);

        // 弹出对话框
        goodsPickerDialog = new MaterialDialog.Builder(getContext())
                .customView(contentView, false)
                .cancelable(true)
                .build();
        // A new dialog is built on each call and kept in goodsPickerDialog, so the cancel button
        // and item clicks dismiss the current one.
        goodsPickerDialog.show();
    }

    /**
     * Quantity starts at "1" when the SKU has a price or a tax price, and is left blank when both
     * are empty. The amount is then recomputed with a new TaxArith rather than the one from the
     * tax context.
     */
    private TaxGoodsModel copyAsSaleItem(TaxGoodsModel sourceItem) {
        TaxGoodsModel result = sourceItem.copy();
        if (result.taxPrice.isEmpty() && result.price.isEmpty()) {
            result.quantity = "";
        } else {
            result.quantity = "1";
        }
        TaxGoodsHelper.updateAmountFor(result, new TaxArith());

        return result;
    }

    /**
     * This requires applyPageSpecs to have run, since taxGoodsList is null before then. The empty
     * list is saved, and the page falls back to the list view, where the amount field is
     * read-only.
     */
    private void clearGoodsList() {
        taxGoodsList.clear();
        mPresenter.saveTaxGoods(taxGoodsList);
        goodsAdapter.notifyDataSetChanged();
        showGoodsListView();
    }

    /**
     * 更新当前需要收款商品的总金额。注意，仅在一项商品的时候，此调用才起作用
     * */
    private void updateSingleGoodsAmount(double totalAmount) {
        // Only a single line that still matches selectedGoods takes the typed amount. Its
        // totalAmount is set from the formatted figure, and updatePriceFor derives the price from
        // it using the tax context's arithmetic. With two lines, or one line that no longer
        // matches, nothing is changed or saved.
        if (taxGoodsList.size() != 1) {
            return;
        }

        TaxGoodsModel copiedGoods = taxGoodsList.get(0);
        if (!copiedGoods.isSameSpbm(selectedGoods)) { // 保存的商品与当前选中的商品已经不一样
            return;
        }

        copiedGoods.totalAmount = amountFormatter.formatAmount(totalAmount); // 更新总额
        TaxGoodsHelper.updatePriceFor(copiedGoods, FlashDrawerApp.getInstance().getTaxContext().getTaxArith());

        // The line is the same object already in the list, so clearing and re-adding leaves the
        // contents unchanged before the save.
        taxGoodsList.clear();
        taxGoodsList.add(copiedGoods);

        mPresenter.saveTaxGoods(taxGoodsList);
    }

    private double readAmount() {
        // The field is parsed fresh on each call, so startScan and startPayment each read whatever
        // it holds at that moment.
        return TaxNumberFormat.parseDouble(mAmountField.getText().toString().trim());
    }

    /**
     * 扫码付款
     */
    private void startScan() {
        double totalAmount = readAmount();
        // A parsed value of exactly 0 stops here with a toast, before the capture screen opens.
        if (totalAmount == 0) {
            showShortToast("请输入正确的金额或先添加商品项目");
            return;
        }

        // Writes a typed amount into the single matching line before scanning, so the saved goods
        // carry the amount shown.
        updateSingleGoodsAmount(totalAmount);

        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // 20818 is the request code that onActivityResult checks for, so both must change
        // together.
        startActivityForResult(intent, 20818);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results from other requests, a capture that did not return RESULT_OK, and a
        // missing intent.
        if (resultCode != Activity.RESULT_OK
                || requestCode != 20818
                || data == null) {
            return;
        }

        // The capture screen returns the code as bytes under the "result" extra. An absent or
        // empty array ends here, so the digit check below never sees an empty string.
        byte[] result = data.getByteArrayExtra("result");
        if (result == null || result.length == 0) {
            return;
        }

        // The bytes are decoded with the platform default charset, and only an all-digit code goes
        // on to payment.
        String barcode = new String(result);
        if (!TextUtils.isDigitsOnly(barcode)) {
            showShortToast("暂不支持此种付款码"); // 非数字,暂不能支持
            return;
        }

        startPayment(barcode);
    }

    private void startPayment(String barcode) {
        // The waiting dialog is set to appear only after a delay. It stays up until showPaySuccess
        // or showPayFailed hides it.
        setWaitingDialogDelayShow(300); // 延迟300毫秒弹出等待框
        showWaitingDialog("正在收款中, 请稍后");

        // The amount is read from the field again here rather than carried over from startScan.
        double amount = readAmount();
        mPresenter.doPay(barcode, amount, walletType);
    }

    @Override
    public void showGoodsList(List<TaxGoodsModel> goodsList, TaxGoodsModel selectedGoods) {
        // A null list leaves the page untouched. Otherwise the list is copied into taxGoodsList,
        // which keeps the object the adapter was built on.
        if (goodsList == null) {
            return;
        }

        taxGoodsList.clear();
        taxGoodsList.addAll(goodsList);
        goodsAdapter.notifyDataSetChanged();

        // A single line switches to the editable single view only if it matches the presenter's
        // selected goods; a single line that does not match leaves both the view and
        // this.selectedGoods as they were. Any other count, zero included, clears the selection
        // and shows the list.
        if (goodsList.size() == 1) {
            TaxGoodsModel savedItem = goodsList.get(0);
            if (savedItem.isSameSpbm(selectedGoods)) { // 只有一项商品，且与当前选中的商品为同一项
                this.selectedGoods = savedItem;
                showSingleGoodsView();
                bindSelectedGoods();
            }
        } else {
            this.selectedGoods = null;
            showGoodsListView();
        }
    }

    private void bindSelectedGoods() {
        if (selectedGoods == null) {
            return;
        }

        // Fills the name and the amount field from the line, and the user may overwrite the amount
        // before paying.
        mGoodsName.setText(selectedGoods.name);
        mAmountField.setText(selectedGoods.amount);
    }

    private void showSingleGoodsView() {
        mGoodsItemLayout.setVisibility(View.VISIBLE);
        mGoodsListLayout.setVisibility(View.GONE);
        mAmountField.setEnabled(true); // 单个商品时，允许用户修改金额
    }

    private void showGoodsListView() {
        mGoodsItemLayout.setVisibility(View.GONE);
        mGoodsListLayout.setVisibility(View.VISIBLE);
        mAmountField.setEnabled(false); // 非单个商品时，不允许用户修改金额
    }

    @Override
    public void waitPay(String bizOrderNumber) {
        // Receives the order number of a started payment and asks the presenter to query that
        // order, while the waiting dialog from startPayment stays up.
        mPresenter.doQueryorder(bizOrderNumber);
    }

    @Override
    public void showPaySuccess(OrderResult result) {
        // No order details are shown; the waiting dialog closes and the success prompt appears.
        hideWaitingDialog();

        showPaySuccessDialog();
    }
    @Override
    public void showPayFailed(ErrorInfo message) {
        hideWaitingDialog();

        // message must not be null, since its text is read directly.
        showLongToast("收款失败 ：" + message.text);
    }

    @Override
    public void updateAmountInfo(BigDecimal totalAmount, BigDecimal discountAmount, BigDecimal amount) {
        // Only the last argument reaches the screen; the total and discount figures are not
        // displayed.
        mAmountField.setText(amountFormatter.formatAmount(amount)); // 更新显示金额
    }

    @Override
    public void showInvoicePageSpecs(PageSpecs pageSpecs) {
        applyPageSpecs(pageSpecs);
    }

    @Override
    public void updateSkuList(List<TaxGoodsModel> skuList) {
        // The list is refilled in place, so it stays the object that any picker adapter was built
        // on.
        if (this.skuList == null) {
            this.skuList = new ArrayList<>();
        }
        this.skuList.clear();
        this.skuList.addAll(skuList);
    }

    @Override
    public void setPresenter(CashierContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 销毁视图时解绑
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view and click listener, and the view fields remain null until the
        // next onCreateView.
        unbinder.unbind();
    }

    private void showPaySuccessDialog() {
        new SimpleDialog(getContext(), false, false)
                .setTitle("收款完成")
                .setContent("收款完成，是否继续收款?")
                .setButtonLeft("取消")
                .setButtonRight("继续收款")
                .setOnButtonClickListener(new SimpleDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonLeft(MaterialDialog dialog) {
                        // Cancel closes the whole page, while continue only dismisses the dialog
                        // and leaves the current goods and amount in place for the next sale.
                        dialog.dismiss();
                        getActivity().finish();
                    }

                    @Override
                    public void onButtonRight(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
