/*
 * Serializable wrapper around a list of tax classification models, so the whole list can be cached
 * as one object.
 */
package com.bralevex.tcbox.flashdrawer.sale.spbm.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * spbm信息的缓存结构
 */

public class CacheSpbmModel implements Serializable{
    private List<ISpbmModel> spbmModels;

    public List<ISpbmModel> getiSpbmModels() {
        return spbmModels;
    }

    public void setiSpbmModels(List<ISpbmModel> spbmModels) {
        this.spbmModels = spbmModels;
    }
}
