/*
 * Maps each request parameter class to the service that handles it. Loading this class runs the
 * static block, whose constructor calls force the registrar classes to initialise. Their static
 * blocks call registerService back, which derives the parameter class from the service by
 * reflection through findNestedType and stores the pair. Lookups then go through getService.
 */
package com.bralevex.tcbox.taxdevice.protocol.api;

import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.taxdevice.request.impl.ServiceInitializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储所有请求/响应服务对象，供外部使用。
 */
public final class ServiceRegistry {

    private final static String LOG_TAG = "c";
    /**
     * Declared before the static block so it is already assigned when registrars call
     * registerService during this class's own initialisation; placed below the block, it would
     * still be null then.
     */
    private final static Map<Class, RequestService> services = new HashMap<Class, RequestService>();

    /**
     * 加载服务
     */
    static {
        // Creating an instance is what triggers ServiceInitializer's static registration block;
        // the object itself is discarded.
        new ServiceInitializer();
        new com.bralevex.tcbox.taxdevice.api.request.ServiceRegistry();
        new com.bralevex.tcbox.taxdevice.invoicequery.ServiceRegistrar();
        new com.bralevex.tcbox.taxdevice.spbm.request.ServiceRegistrar();
    }


    /**
     * 注册参数类型和服务类对应的关系。
     */
    public static void registerService(Class paramsType, RequestService requestService) {
        // A second service for the same parameter class replaces the first.
        services.put(paramsType, requestService);
    }

    /**
     * 根据{@link RequestService}的声明找到{@link RequestService.RequestParams}类型标签建立对应关系。
     */
    public static void registerService(RequestService requestService) {
        Class paramsType = findNestedType(requestService.getClass(), RequestService.RequestParams.class);
        // Services with no matching parameter type are logged and left unregistered, so getService
        // returns null for their parameter class.
        if (paramsType == null) {
            Logger.e(LOG_TAG, "No found " + RequestService.RequestParams.class + " by \n" + requestService.getClass());
            return;
        }

        registerService(paramsType, requestService);
    }

    /**
     * 根据参数类型找到对应的请求/应答服务类
     */
    public static RequestService getService(Class paramsType) {
        return services.get(paramsType);
    }

    /**
     * 尝试找到请求/响应业务类中声明的请求参数类型。
     * <p>
     * 依次检查服务类声明的内部类（参数类型为接口时还包括服务类实现的接口）、这些类型实现的接口或公开的内部类，
     * 以及它们的父类；都找不到时，若服务类的父类可由参数类型赋值则返回服务类本身，否则返回null。
     */
    private static Class findNestedType(final Class serviceType, final Class paramsType) {
        if (serviceType == null || paramsType == null)
            return null;

        Class[] types = serviceType.getDeclaredClasses();
        // 参数类型是接口时，同时检查服务类实现的接口
        if (paramsType.isInterface())
            types = concatArrays(types, serviceType.getInterfaces());

        Class destType = null;
        // Candidates are checked in the order getDeclaredClasses and getInterfaces return them,
        // and the first match wins. Example: for KlbgRequest the list is just KlbgParams, because
        // KlbgRequest implements no interface itself; KlbgParams implements RequestParams, so it
        // is returned.
        for (Class current : types) {
            // 直接实现目标接口
            if (paramsType.isAssignableFrom(current))
                return current;

            // 判断直接声明的内部类是否存在某一种内部类是继承或实现了目标参数
            Class[] nestedTypes;
            if (paramsType.isInterface())
                nestedTypes = current.getInterfaces();
            else
                nestedTypes = current.getClasses();

            for (Class nestedType : nestedTypes) {
                if (paramsType.isAssignableFrom(nestedType))
                    return current;
            }

            // 直接声明的内部类的父类是否间接实现了目标RequestService.RequestParams
            destType = findNestedType(current.getSuperclass(), paramsType);
            if (destType != null)
                return current;
        }

        // 找不到，则看serviceType的父类是否对应目标类型
        Class parent = serviceType.getSuperclass();
        if (parent == null || parent == Object.class)
            return null;

        return parent.isAssignableFrom(paramsType) ? serviceType : null;
    }

    private static <T> T[] concatArrays(T[] a, T[] b) {
        T[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
