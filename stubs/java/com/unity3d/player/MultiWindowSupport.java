// Stand-in for Unity's multi-window helper (the Unity engine is not rebuilt here).
package com.unity3d.player;

import android.app.Activity;

public class MultiWindowSupport {
    /** The stand-in player is never resizable, as Unity answers for a player built without that option. */
    public static boolean getAllowResizableWindow(Activity activity) {
        return false;
    }
}
