/*
 * Declares the pair of interfaces through which the tax device parameter screen and its presenter
 * talk. The presenter side offers device-number lookup, parameter query and save, each with a
 * matching cancel, plus disconnect. The view side receives each result or failure and is told when
 * the device has been swapped or disconnected. Both interfaces are package-private, so only
 * classes in this package implement them.
 */
package com.bralevex.tcbox.flashdrawer.taxation.manage.ui;

import com.bralevex.tcbox.taxdevice.model.TaxDiskParams;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

public class TaxDeviceParamsContract {

    /**
     * Extending BaseView with the presenter type gives implementations the setPresenter hook that
     * the fragment overrides.
     */
    interface TaxDeviceParamsView extends BaseView<TaxDeviceParamsPresenter> {

        void showTaxDeviceParams(TaxDiskParams taxDeviceParams);

        /**
         * 显示保存成功
         */
        void showSaveSuccess(String message);

        /**
         * 显示保存失败
         */
        void showSaveFailed(String message);

        /**
         * 显示税控设备编号
         */
        void showSksbbh(String sksbbh);

        /**
         * 查询税控设备编号失败
         */
        void showQuerySksbbhFailed(String message);

        /**
         * 显示参数查询失败提示
         */
        void showQueryParamsFailed(String message);

        /**
         * 显示等待提示
         */
        void showApplyZcInfo(String message);

        /**
         * 显示切换税控盘
         */
        void showChangeTaxDevice();

        /**
         * 显示断开连接功能成功
         */
        void showDisconnectSuccess();
    }

    /**
     * BasePresenter supplies start, which the fragment calls on every resume.
     */
    interface TaxDeviceParamsPresenter extends BasePresenter {

        /**
         * 查询税控设备编号
         */
        void querySksbbh();

        /**
         * 取消查询税控设备编号
         */
        void cancelQuerySksbbh();

        /**
         * 查询税控设备参数
         */
        void queryTaxDeviceParams();

        /**
         * 取消查询
         */
        void cancelQueryDeviceParams();

        /**
         * 保存税控设备参数
         */
        void saveTaxDeviceParams(TaxDiskParams params);

        /**
         * 取消保存
         */
        void cancelSaveTaxDeviceParams();

        /**
         * 断开连接
         */
        void disconnectDevice();
    }
}
