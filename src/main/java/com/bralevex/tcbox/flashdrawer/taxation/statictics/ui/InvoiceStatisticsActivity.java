/*
 * Hosts the invoice statistics screen: a toolbar with an invoice-type picker, plus the statistics
 * fragment. onCreate attaches the fragment unless the fragment manager already holds one, builds a
 * StatisticsPresenter around it, and wires the type popup so that switching to a different type
 * clears the fragment's shown result. The fragment reads the selected type back through getType
 * when it starts a query, so getType works only after onCreate has built the popup.
 */
package com.bralevex.tcbox.flashdrawer.taxation.statictics.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.base.BaseAppContext;
import com.bralevex.tcbox.flashdrawer.base.widget.FpLxListener;
import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.dialog.ToolbarHelper;
import com.bralevex.tcbox.flashdrawer.invoice.fillout.ui.InvoiceTypePopup;

public class InvoiceStatisticsActivity extends AppCompatActivity {

    /**
     * Static, so shared by every instance; any touch that reaches the activity dismisses and
     * clears a popup held here that is showing.
     */
    public static PopupWindow mPopupWindow = null;

    /**
     * 发票种类选择弹框
     */
    private InvoiceTypePopup fpLxSelector;

    private TextView rightButton;

    private TextView titleView;

    private InvoiceStatisticsFragment statisticsFragment;

    private  String currentFpLx = "";

    public String getType() {
        return fpLxSelector.getFpLxDm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        titleView = (TextView) findViewById(R.id.id_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Cleared both before and after setSupportActionBar so the action bar shows no default
        // title text.
        toolbar.setTitle(null);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //层与级view
        getSupportActionBar().setElevation(0);



        statisticsFragment = (InvoiceStatisticsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
        // A fragment the fragment manager already holds, e.g. after recreation, is reused instead
        // of adding a second one.
        if (statisticsFragment == null) {
            statisticsFragment = InvoiceStatisticsFragment.newInstance();

            ToolbarHelper.addFragmentToActivity(
                    getSupportFragmentManager(),
                    statisticsFragment,
                    R.id.content
            );
        }

        // The presenter is not kept in a field; it is constructed with the fragment as its view.
        new StatisticsPresenter(
                BaseAppContext.getInstance().getUseCaseHub(),
                statisticsFragment
        );

        rightButton = (TextView) findViewById(R.id.id_right);


        fpLxSelector = new InvoiceTypePopup(this, rightButton);
        // The app context is registered as a listener too, so it hears every type change alongside
        // the local listener below.
        fpLxSelector.addListener(BaseAppContext.getInstance());
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fpLxSelector.show(findViewById(R.id.id_right));
            }
        });
        fpLxSelector.addListener(new FpLxListener() {
            @Override
            public void onFpLxChanged(String fplx) {

                // currentFpLx starts empty, so the first non-empty type reported clears the
                // display; reporting the same type again keeps the current result.
                if(!currentFpLx.equals(fplx)){
                    statisticsFragment.showStatisticsInfo(null);
                }
                currentFpLx = fplx;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        return super.onTouchEvent(event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation closes the screen and returns false instead of passing the item on.
            case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.getFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
