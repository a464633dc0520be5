package com.obmelor.cahx;

import android.content.Context;
import android.widget.VideoView;

/** The splash video shown over the Unity view until the game hides it. */
public class VideoSplashView extends VideoView {
    public VideoSplashView(Context context) {
        super(context);
    }
}
