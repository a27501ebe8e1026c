/*
 * Builds a BusinessIdRouter that sends FPKJ messages to InvoiceRules and TCZXBMSZ messages to
 * TczxbmszVerifier, and lets any other id pass unchecked. Each call creates new verifier
 * instances.
 */
package com.bralevex.tcbox.flashdrawer.data.verifier;

import com.bralevex.tcbox.flashdrawer.data.invoice.type.InvoiceRules;
import com.bralevex.tcbox.flashdrawer.data.invoice.type.TczxbmszVerifier;
import com.bralevex.tcbox.taxdevice.xml.XmlVerifier;

public class MessageVerifierFactory
{
    /**
     * 构建根据XML报文中的Business ID分派的验证器
     */
    public static XmlVerifier buildVerifier()
    {
        BusinessIdRouter router = new BusinessIdRouter();
        router.addVerifier("FPKJ", new InvoiceRules() );
        router.addVerifier("TCZXBMSZ", new TczxbmszVerifier() );
        return router;
    }
}
