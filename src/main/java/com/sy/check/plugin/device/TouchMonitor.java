package com.sy.check.plugin.device;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the game's touch surface and keeps the touches recorded since the last report.
 */
public class TouchMonitor {
    public static TouchMonitor instance;

    /** The game's render surface under the decor view, or null when there is none. */
    public View touchView;
    private JSONArray touches = new JSONArray();

    public void findTouchView(View decorView) {
        touchView = find(decorView);
    }

    private static View find(View view) {
        if (view instanceof SurfaceView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    synchronized void record(MotionEvent event) {
        try {
            JSONObject touch = new JSONObject();
            touch.put("action", event.getActionMasked());
            touch.put("x", (double) event.getRawX());
            touch.put("y", (double) event.getRawY());
            touch.put("pressure", (double) event.getPressure());
            touch.put("time", event.getEventTime());
            touches.put(touch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The touches recorded since the last call, as a JSON array. */
    synchronized String drain() {
        String out = touches.toString();
        touches = new JSONArray();
        return out;
    }
}
