/*
 * Displays each field of the shared ISpbmModel as text and, in selection mode, lets the user
 * return that model to the calling activity. The presenter must be attached through setPresenter
 * before onCreateView, which pulls the model from it; the options menu then reads the model stored
 * there. A confirm button and the first menu item both lead to confirmSelection, and both are
 * hidden when the model's isHZX is true or selection mode is off.
 */
package com.bralevex.tcbox.flashdrawer.goods.spbm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.goods.spbm.domain.model.ISpbmModel;
import com.bralevex.tcbox.ui.base.ViewFragment;

public class SpbmDetailFragment extends ViewFragment implements SpbmDetailContract.DetailView {

    /**
     * Set by the presenter's constructor; null until then, and onCreateView dereferences it.
     */
    private SpbmDetailContract.DetailPresenter mPresenter;

    private boolean doSelectSpbm;

    private Menu menu;
    private View rootView;

    private ISpbmModel spbmModel;

    private TextView spbmCodeText;
    private TextView spbmJcText;

    private TextView spmcText;
    private TextView bbText;

    private TextView qysjText;
    private TextView gdqjzsjText;

    private TextView smText;
    private TextView zzsslText;

    private TextView gjzText;
    private TextView hzxText;

    private TextView kyztText;
    private TextView zzstsglText;

    private TextView zzszcyjText;
    private TextView zzstsnrdmText;

    private TextView xfsglText;
    private TextView xfszcyjText;

    private TextView xfstsnrdmText;
    private TextView tjjbmText;

    private TextView hgjcksppmText;
    private TextView gxsjText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // getArguments is assumed non-null; SpbmActivity sets a bundle with this key on this
        // fragment.
        doSelectSpbm = getArguments().getBoolean("DO_SELECT_SPBM");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_spbm_detail, null);
        setToolbar(rootView, R.id.toolbar, true);

        spbmCodeText = (TextView) rootView.findViewById(R.id.id_spbm);

        spbmJcText = (TextView) rootView.findViewById(R.id.spbmjc);

        spmcText = (TextView) rootView.findViewById(R.id.id_spmc);
        bbText = (TextView) rootView.findViewById(R.id.id_bb);

        qysjText = (TextView) rootView.findViewById(R.id.id_qysj);
        gdqjzsjText = (TextView) rootView.findViewById(R.id.id_gdqjzsj);

        smText = (TextView) rootView.findViewById(R.id.id_sm);
        zzsslText = (TextView) rootView.findViewById(R.id.id_zzssl);

        gjzText = (TextView) rootView.findViewById(R.id.id_gjz);
        hzxText = (TextView) rootView.findViewById(R.id.id_hzx);

        kyztText = (TextView) rootView.findViewById(R.id.id_kyzt);
        zzstsglText = (TextView) rootView.findViewById(R.id.id_zzstsgl);

        zzszcyjText = (TextView) rootView.findViewById(R.id.id_zzszcyj);
        zzstsnrdmText = (TextView) rootView.findViewById(R.id.id_zzstsnrdm);

        xfsglText = (TextView) rootView.findViewById(R.id.id_xfsgl);
        xfszcyjText = (TextView) rootView.findViewById(R.id.id_xfszcyj);

        xfstsnrdmText = (TextView) rootView.findViewById(R.id.id_xfstsnrdm);
        tjjbmText = (TextView) rootView.findViewById(R.id.id_tjjbm);

        hgjcksppmText = (TextView) rootView.findViewById(R.id.id_hgjcksppm);
        gxsjText = (TextView) rootView.findViewById(R.id.id_gxsj);

        // The model comes from the presenter rather than from the arguments, so every page sharing
        // the presenter's instance sees the same data.
        spbmModel = mPresenter.getSpbm();
        setTextOrDefault(spbmCodeText,spbmModel.getSPBM());
        setTextOrDefault(spbmJcText,spbmModel.getSpbmJc());
        setTextOrDefault(spmcText, spbmModel.getSPMC());
        setTextOrDefault(bbText, spbmModel.getBB());
        setTextOrDefault(qysjText, spbmModel.getQYSJ());
        setTextOrDefault(gdqjzsjText, spbmModel.getGDQJZSJ());
        setTextOrDefault(smText, spbmModel.getSM());
        setTextOrDefault(zzsslText, spbmModel.getZZSSL());

        setTextOrDefault(gjzText, spbmModel.getGJZ());
        // Boolean fields are rendered as "是" or "否" instead of going through setTextOrDefault.
        hzxText.setText(spbmModel.isHZX()?"是":"否");

        kyztText.setText(spbmModel.isKYZT()?"是":"否");
        setTextOrDefault(zzstsglText, spbmModel.getZZSTSGL());
        setTextOrDefault(zzszcyjText, spbmModel.getZZSZCYJ());
        setTextOrDefault(zzstsnrdmText, spbmModel.getZZSTSNRDM());
        setTextOrDefault(xfsglText, spbmModel.getXFSGL());
        setTextOrDefault(xfszcyjText, spbmModel.getXFSZCYJ());
        setTextOrDefault(xfstsnrdmText, spbmModel.getXFSTSNRDM());
        setTextOrDefault(tjjbmText, spbmModel.getTJJBM());
        setTextOrDefault(hgjcksppmText, spbmModel.getHGJCKSPPM());
        setTextOrDefault(gxsjText, spbmModel.getGXSJ());

        Button confirm = (Button) rootView.findViewById(R.id.confirm);
        // Two independent checks: the button stays visible only when selection mode is on and
        // isHZX is false, so doSelectSpbm true with isHZX true still hides it.
        if (spbmModel.isHZX()) {
            confirm.setVisibility(View.GONE);
        }
        if (!doSelectSpbm) {
            confirm.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden; a GONE view receives no clicks.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        return rootView;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show "无".
     */
    private void setTextOrDefault(TextView textView,String text){
        textView.setText(TextUtils.isEmpty(text)?"无":text);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with a new MenuInflater built from the activity rather than the supplied one;
        // menu_sel is expected to hold the selection item at index 0.
        new MenuInflater(getActivity()).inflate(R.menu.menu_sel,menu);
        this.menu = menu;

        // Relies on spbmModel having been set in onCreateView. The isHZX branch returns before
        // calling super, while the other path falls through to it.
        if (spbmModel.isHZX()) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).setVisible(false);
            return;
        }
        if (!doSelectSpbm) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the R.id.add item triggers a selection; every item is still passed to super, whose
        // result is returned.
        if (item.getItemId() == R.id.add) {
            confirmSelection();
        }

        return super.onOptionsItemSelected(item);
    }

    private void confirmSelection() {
        // Whoever reads the result must use the key "SPMB_SELECT_ITEM" exactly as spelled here.
        // The activity finishes right after RESULT_OK is set, so the result is delivered as it
        // closes.
        Intent intent = new Intent();
        intent.putExtra("SPMB_SELECT_ITEM", spbmModel);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }



    @Override
    public void setPresenter(SpbmDetailContract.DetailPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Active means attached to an activity, as reported by isAdded.
        return isAdded();
    }
}
