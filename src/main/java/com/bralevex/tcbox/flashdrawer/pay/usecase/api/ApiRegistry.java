/*
 * Maps request classes, keyed by fully qualified name, to an ApiModel. Registering a class again
 * replaces its entry, and obtain returns null for an unregistered class without searching its
 * superclasses.
 */
package com.bralevex.tcbox.flashdrawer.pay.usecase.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage class of url and tranCode.
 *
 */

public class ApiRegistry {
    private Map<String, ApiModel> apis = new HashMap<>();

    public void registerApi(Class clazz, ApiModel apiModel) {
        apis.put(clazz.getName(), apiModel);
    }

    public ApiModel obtain(Class clazz) {
        return apis.get(clazz.getName());
    }


}
