/*
 * Shows the feedback layout under a toolbar that is set as the action bar, with the feedback title
 * and an up arrow. Any menu item is consumed, and the home item closes the screen.
 */
package com.bralevex.tcbox.flashdrawer.more.feelback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bralevex.tcbox.flashdrawer.R;

/**
 * 意见反馈: the screen the about page's feedback entry opens, with its title and a way back.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set before setSupportActionBar, while the toolbar still controls its own title.
        toolbar.setTitle(R.string.main_about_feedback);
        setSupportActionBar(toolbar);
        // Not null here because the toolbar has just been set as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu event reaches the superclass.
        return true;
    }
}
