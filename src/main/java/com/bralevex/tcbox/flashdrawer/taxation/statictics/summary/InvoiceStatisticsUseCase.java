/*
 * Queries the tax device for invoice counts over a date range and reports the parsed list through
 * the use-case callback. doRun reads the disk info for the taxpayer id, builds a request XML from
 * the device info, the Params dates and type, sends it with requestByXml, and parses the reply
 * into StatisticsResult entries. The first entry's returncode decides the outcome: 0 hands the
 * whole list to onSuccess wrapped in Result, and any other value goes to onError with that entry's
 * code and message.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.summary;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.bralevex.tcbox.flashdrawer.base.UseCase;
import com.bralevex.tcbox.taxation.model.StatisticsResult;
import com.bralevex.tcbox.taxdevice.api.TaxDevice;
import com.bralevex.tcbox.taxdevice.model.TaxDiskInfo;
import com.bralevex.tcbox.taxdevice.xml.TaxDeviceXml;

import java.util.ArrayList;
import java.util.List;

public class InvoiceStatisticsUseCase extends UseCase<InvoiceStatisticsUseCase.Params, InvoiceStatisticsUseCase.Result > {

    /**
     * 税控盘驱动
     */
    private  TaxDevice  taxDiskHost;

    /**
     * Replaced by each doRun with the freshly parsed list; the initial empty list only serves
     * until the first run.
     */
    private List<StatisticsResult> statisticsList = new ArrayList<StatisticsResult>();

    public InvoiceStatisticsUseCase(@NonNull TaxDevice host) {
        taxDiskHost = Preconditions.checkNotNull(host, "taxDiskHost cannot be null!");
    }


    /**
     * 执行用例
     * @param requestValues 用例提供的参数
     */
    @Override
    protected void doRun(Params requestValues) {

        //1. 拼装获取发票数量的信息
        TaxDiskInfo taxDiskInfo = taxDiskHost.getTaxDiskInfo();
        // Missing disk info or an empty taxpayer id stops the run with code -1 before any request
        // is sent.
        if (taxDiskInfo == null || taxDiskInfo.nsrSbh.isEmpty()){
            getUseCaseCallback().onError(-1, "纳税人识别号为空");
            return;
        }
        String data = TaxDeviceXml.buildInvoiceStatisticsXml(
                taxDiskHost.getTaxDeviceInfo(),
                requestValues.getmBeginDate(),
                requestValues.getmEndDate(),
                taxDiskInfo.nsrSbh,
                requestValues.getType()
        );
        //2.调用接口 查询发票 统计数量
        String ret = taxDiskHost.requestByXml(data);
        // An empty reply is reported as -1 and nothing is parsed.
        if (ret.isEmpty()) {
            getUseCaseCallback().onError(-1,  "请求失败");
            return;
        }
        //3.解析数据返回结果
        statisticsList =TaxDeviceXml.parseQueryStatisticsNumberResult(ret); //得到统计结果列表

        // Only this first entry carries the status checked below; the other entries pass through
        // unexamined.
        StatisticsResult statisticsResult = statisticsList.get(0);
        //4. 通过 UseCaseCallback 反馈请求结果给 presenter
        if(statisticsResult.returncode == 0) {
            getUseCaseCallback().onSuccess(new Result(statisticsList));
        }else {
            getUseCaseCallback().onError(statisticsResult.returncode, statisticsResult.returnmsg);
        }
    }


    /**
     * Holds the list exactly as parsed, including the status entry at index 0.
     */
    public static final class Result implements UseCase.ResponseValues {
        private final List<StatisticsResult> statisticsEntities;

        public List<StatisticsResult> getmStatisticsEntity() {
            return statisticsEntities;
        }

        public Result(List<StatisticsResult> statisticsEntities) {
            this.statisticsEntities = statisticsEntities;
        }
    }


    /**
     * Immutable request values; the dates and type are handed to the XML builder as given, with no
     * format checks here.
     */
    public static final class Params implements UseCase.RequestValues {
        private final String beginDate;
        private final String endDate;
        private final String type;

        public String getType() {
            return type;
        }

        public Params(String beginDate, String endDate, String type) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.type = type;
        }

        public String getmBeginDate() {
            return beginDate;
        }

        public String getmEndDate() {
            return endDate;
        }
    }


}
