/*
 * Holds the shared ISpbmModel for the detail page and hands it to the view on request; start does
 * nothing.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;

public class SpbmDetailPresenter implements SpbmDetailContract.DetailPresenter {

    private SpbmDetailContract.DetailView view;
    private ISpbmModel spbmModel;

    public SpbmDetailPresenter(SpbmDetailContract.DetailView view, ISpbmModel model) {
        this.view = view;
        // The view's setPresenter runs before the model is stored, so a view reading getSpbm
        // inside setPresenter would get null.
        this.view.setPresenter(this);
        this.spbmModel = model;
    }

    @Override
    public void start() {

    }

    @Override
    public ISpbmModel getSpbm(){
        return spbmModel;
    }
}
