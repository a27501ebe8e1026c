package com.bralevex.tcbox.invoice.model;

import com.bralevex.tcbox.base.result.ErrorInfo;
import com.bralevex.tcbox.goods.model.TaxGoods;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Read and write view of one invoice: parties, drawer fields, goods lines and totals. isValid here
 * returns an ErrorInfo rather than a boolean, unlike TaxInvoice.isValid. The yfp getters and
 * setters hold the reference to the original invoice that a negative invoice is issued against.
 */
public interface InvoiceView {

    /**
     * 更新发票总金额
     */
    void updateAmount();

    /**
     * 发票是否合法
     * @return
     */
    ErrorInfo isValid();

    /**
     * 是否正数发票
     * @return
     */
    boolean isZhengShuPiao();

    /**
     * 开票员
     * @param strings
     */
    void setDrawer(String strings);

    /**
     * 版本号
     * @return
     */
    String getXxbbh();

    /**
     * 版本号
     * @param xxbbh
     */
    void setXxbbh(String xxbbh);

    /**
     * 开票员
     * @return
     */
    String getDrawer();

    /**
     * 开票机号
     */
    void setKpJh(String kpJh);

    /**
     * Pairs with setKpJh above.
     */
    String getKpJh();

    /**
     * 备注
     * @return
     */
    String getRemark();

    void setRemark(String remark);
    /**
     * 开票类型
     * @return
     */
    int getKpLx();

    /**
     * Pairs with getKpLx above.
     */
    void setKpLx(int kpLx);

    /**
     * 获取发票明细
     * @return 返回发票明细
     */
    List<TaxGoods> getTaxGoods();

    /**
     * 获得负数发票原发票代码
     * @return
     */
    String getYfpDm();

    /**
     * 设置负数发票原发票代码
     * @param yfpDm
     */
    void setYfpDm(String yfpDm);

    /**
     * 获得负数发票原发票号码
     * @return
     */
    String getYfpHm();

    /**
     * 设置负数发票原发票号码
     * @param yfpHm
     */
    void setYfpHm(String yfpHm);


    /**
     * 填写发票代码和发票号码
     *
     * @param invoiceCode
     * @param invoiceNumber
     */
    void filloutNumber(String invoiceCode, String invoiceNumber);

    /**
     * 抬头信息回填
     *
     * @param target
     */
    void filloutTitle(String target, String taxpayerId);


    /**
     * 发票代码
     *
     * @return
     */
    String getInvoiceCode();

    /**
     * 发票号码
     * @return
     */
    String getInvoiceNumber();

    /**
     * 复制发票
     * @return 返回复制后的发票
     */
    InvoiceView copy();

    /**
     * 获得负数发票允许负数的金额，具体见发票汇总里的参数
     * @return
     */
    BigDecimal getYkFsJe();

    /**
     * 设置负数发票允许负数的金额，具体见发票汇总里的参数
     * @param ykFsJe
     */
    void setYkFsJe(BigDecimal ykFsJe);


    /**
     * 填写发票项目列表
     *
     * @param goodsList 项目列表
     */
    void fillOutTaxGoods(List<TaxGoods> goodsList);


    /**
     * 开票日期
     * @return
     */
    Date getMakeDate();

    /**
     * 发票类型代码
     * @return
     */
    String getFpLxDm();

    /**
     * 发票类型代码
     * @param fpLxDm
     */
    void setFpLxDm(String fpLxDm);

    /**
     * 开票日期
     * @param makeDate
     */
    void setMakeDate(Date makeDate);

    /**
     * 收款
     * @return
     */
    String getPayee();

    /**
     * 收款
     * @param payee
     */
    void setPayee(String payee);

    /**
     * 复核人
     * @return
     */
    String getRechecker();

    /**
     * 复核人
     * @param rechecker
     */
    void setRechecker(String rechecker);

    /**
     *  清空
     */
    void clear();


    /**
     * 金额
     * @return
     */
    BigDecimal getAmount();

    /**
     * 税额
     * @return
     */
    BigDecimal getTaxAmount();

    /**
     * 价税合计
     */
    BigDecimal getTotalAmount();

    /**
     * 商品编码版本号
     * @return
     */
    String getSpbmBbh();

    /**
     * 商品编码版本号
     * @param spbmBbh
     */
    void setSpbmBbh(String spbmBbh);

    /**
     * 含税率标识
     * @return
     */
    int getHsSlBs();

    /**
     * 含税率标识
     * @param hsSlBs
     */
    void setHsSlBs(int hsSlBs);

    String getFpGgDm();

    void setFpGgDm(String fpGgDm);


    /**
     * 单张开票限额
     *
     * @return
     */
    BigDecimal getDzKpXe();

    /**
     * 单张开票限额
     *
     * @param dzKpXe
     */
    void setDzKpXe(BigDecimal dzKpXe);

    /**
     * 销方手机
     * @return
     */
    String getXfSjh();

    /**
     * 销方手机
     * @param xfSjh
     */
    void setXfSjh(String xfSjh);

    /**
     * 购方手机
     * @return
     */
    String getGfSjh();
    /**
     * 购方手机
     * @param gfSjh
     */
    void setGfSjh(String gfSjh);
    /**
     * 销方识别号
     * @return
     */
    String getNsrSbh();
    /**
     * 销方识别号
     * @param nsrSbh
     */
    void setNsrSbh(String nsrSbh);

    /**
     * 销方单位名称
     * @return
     */
    String getNsrMc();

    /**
     * 销方单位名称
     * @param nsrMc
     */
    void setNsrMc(String nsrMc);
    /**
     * 销方地址电话
     * @return
     */
    String getXfDzDh();
    /**
     * 销方地址电话
     * @param xfDzDh
     */
    void setXfDzDh(String xfDzDh);

    /**
     * 销方开户行及账号
     * @return
     */
    String getXfKhhZh();
    /**
     * 销方开户行及账号
     * @param xfKhhZh
     */
    void setXfKhhZh(String xfKhhZh);

    /**
     * 购方地址电话
     * @return
     */
    String getGfDzDh();
    /**
     * 购方地址电话
     * @param gfDzDh
     */
    void setGfDzDh(String gfDzDh);

    /**
     * 购方识别号
     * @return
     */
    String getGfNsrSbh();

    /**
     * 购方识别号
     * @param gfNsrSbh
     */
    void setGfNsrSbh(String gfNsrSbh);

    /**
     * 购方名称
     * @return
     */
    String getGfNsrMc();

    /**
     * 购方名称
     * @param gfNsrMc
     */
    void setGfNsrMc(String gfNsrMc);

    /**
     * 购方开户行及账号
     * @return
     */
    String getGfKhhZh();
    /**
     * 购方开户行及账号
     * @param gfKhhZh
     */
    void setGfKhhZh(String gfKhhZh);

    /**
     * 税控设备编号
     * @return
     */
    String getSkSbBh();

    /**
     * 税控设备编号
     * @param skSbBh
     */
    void setSkSbBh(String skSbBh);

    /**
     * 分页功能
     * @param pageSize
     */
    void setPageSize(int pageSize);

    /**
     * 分页功能
     * @return
     */
    public int getPageSize();

    void  renew();
}
