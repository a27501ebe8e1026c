/*
 * Holds a download percentage and a success flag, read by AboutFragment's EventBus subscriber to
 * move its progress bar.
 */
package com.bralevex.tcbox.flashdrawer.more.about.event;

public class ProgressEvent {

    public int progress;
    public boolean isSuccess;

    public ProgressEvent(int progress, boolean result){
        this.progress = progress;
        this.isSuccess=result;
    }
}
