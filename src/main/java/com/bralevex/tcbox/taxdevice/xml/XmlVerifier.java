package com.bralevex.tcbox.taxdevice.xml;

import com.bralevex.tcbox.base.result.ErrorInfo;

/**
 * Xml 校验接口
 */

public interface XmlVerifier {
    /**
     * 校验 Xml
     * @param xml 待校验的 Xml
     * @return 校验结果
     */
    public ErrorInfo verifyXml(String xml);

    /**
     * 生成错误信息的 Xml 文本
     * @param apiName 接口名称
     * @param verifyResult 校验结果
     * @return 错误信息的 Xml 文本
     */
    public String buildErrorMessage(String apiName, ErrorInfo verifyResult);

    /**
     * Accepts every xml with ErrorInfo.OK and builds no message, so callers must allow a null
     * message.
     */
    public static XmlVerifier EMPTY = new XmlVerifier() {
        @Override
        public ErrorInfo verifyXml(String xml) {
            return ErrorInfo.OK;
        }

        @Override
        public String buildErrorMessage(String apiName, ErrorInfo verifyResult) {
            return null;
        }
    };
}
