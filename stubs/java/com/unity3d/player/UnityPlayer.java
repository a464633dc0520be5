// Stand-in for Unity's player view (the Unity engine is not rebuilt here): a plain FrameLayout
// that prints each message sent to the game's objects and each call the host makes on it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private final IUnityPlayerLifecycleEvents events;
    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
        super(activity);
        currentActivity = activity;
        this.events = events;
        addView(new SurfaceView(activity)); // the game draws on a surface, as Unity's player does
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    /**
     * Every event is answered as handled and goes nowhere, and the configuration, memory, intent
     * and focus calls below do nothing either, while Unity's player hands each of them to the
     * engine.
     */
    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
        System.out.println("[unity] player paused");
    }

    public void resume() {
        System.out.println("[unity] player resumed");
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void quit() {
        System.out.println("[unity] player quit");
        events.onUnityPlayerQuitted();
    }
}
