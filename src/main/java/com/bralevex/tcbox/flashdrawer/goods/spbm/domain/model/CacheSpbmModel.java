/*
 * Serializable wrapper around one list of ISpbmModel entries. The list starts null, and the getter
 * and setter pass the same reference through.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model;

import java.io.Serializable;
import java.util.List;

public class CacheSpbmModel implements Serializable {


    private List<ISpbmModel> iSpbmModels;

    public List<ISpbmModel> getiSpbmModels() {
        return iSpbmModels;
    }

    public void setiSpbmModels(List<ISpbmModel> iSpbmModels) {
        this.iSpbmModels = iSpbmModels;
    }


}
