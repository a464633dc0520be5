package com.sy.check.plugin.device;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records each touch into the monitor and never consumes it, so the game's view still gets it.
 */
public class TouchListener implements View.OnTouchListener {
    private final TouchMonitor monitor;

    public TouchListener(TouchMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        monitor.record(event);
        return false;
    }
}
