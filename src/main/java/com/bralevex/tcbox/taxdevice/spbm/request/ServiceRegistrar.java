/*
 * Registers the five goods-code request services with ServiceRegistry in a static initializer, so
 * registration happens once, when the JVM initializes this class; the class has no members, so
 * other code must trigger that initialization.
 */
package com.bralevex.tcbox.taxdevice.spbm.request;

import com.bralevex.tcbox.taxdevice.protocol.api.ServiceRegistry;

/**
 * 注册商品编码相关的协议服务。
 */
public final class ServiceRegistrar {

    static {

        ServiceRegistry.registerService(new PreferentialGoodsQuery());  // 查询商品优惠政策 (TCZXBMTB)
        ServiceRegistry.registerService(new GoodsSkuSave());            // 增加或修改商品编码 (TCZXBMSZ)

        ServiceRegistry.registerService(new GoodsCodeBind());           // 关联新编码 (TCZXBMSC)

        ServiceRegistry.registerService(new GoodsCodeCheck());          // 检查编码 (TCSPBMMRZ)

        ServiceRegistry.registerService(new GoodsCodeQuery());          // 商品编码请求 (SPBM)
    }

}
