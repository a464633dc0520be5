/*
 * No-op base class for activity lifecycle hooks, so subclasses override only the callbacks they
 * need.
 */
package com.taldalia.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host activity's lifecycle, relayed by TaldaLiaSDK to the channel; override what is needed.
 */
public class ActivityCallbackAdapter {
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The two onCreate variants do not delegate to each other, so a subclass must override the one
     * that is actually invoked.
     */
    public void onCreate() {
    }

    public void onCreate(Bundle inState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
