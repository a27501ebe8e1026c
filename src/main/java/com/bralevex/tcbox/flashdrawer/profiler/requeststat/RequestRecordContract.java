/*
 * Defines the two sides of the request-record screens. The view receives record lists, error-code
 * text and query state, while the presenter starts and cancels the per-device query that supplies
 * them.
 */
package com.bralevex.tcbox.flashdrawer.profiler.requeststat;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.ui.base.BasePresenter;
import com.bralevex.tcbox.ui.base.BaseView;

import java.util.List;
import java.util.Map;

public interface RequestRecordContract {

    interface RequestRecordView<R> extends BaseView<RequestRecordPresenter> {

        /**
         * 更新显示数据
         */
        void updateRecordList(List<R> recordList);

        /**
         * Keys are error codes; pages look up a clicked row's code here.
         */
        void updateErrorMap(Map<Integer, String> errorMap);

        void showQuerying();

        void showQuerySuccess();

        void showQueryFailed(ErrorInfo errorInfo);

        void setSelectedDevice(String deviceId);

        @Override
        void setPresenter(RequestRecordPresenter presenter);

    }

    interface RequestRecordPresenter extends BasePresenter {

        void cancelAction();

        /**
         * The base presenter's start calls this with the selected device id after showing the
         * querying state.
         */
        void queryRecordsByDevice(String deviceId);

    }
}
