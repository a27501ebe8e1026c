package com.bralevex.tcbox.flashdrawer.more.feelback;

import android.support.v7.app.AppCompatActivity;

/**
 * 意见反馈: the screen the about page's feedback entry opens.
 */
public class FeedbackActivity extends AppCompatActivity {
}
