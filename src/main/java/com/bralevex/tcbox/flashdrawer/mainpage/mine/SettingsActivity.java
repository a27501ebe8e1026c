/*
 * Declares an activity with no behavior of its own beyond what AppCompatActivity provides.
 */
package com.bralevex.tcbox.flashdrawer.mainpage.mine;

import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity{
}
