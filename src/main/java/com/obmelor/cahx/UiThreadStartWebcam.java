package com.obmelor.cahx;

/** A UI-thread task that starts the webcam activity for one photo request. */
public abstract class UiThreadStartWebcam implements Runnable {
    protected final String type;
    protected final String filepath;
    protected final String filename;

    public UiThreadStartWebcam(String type, String filepath, String filename) {
        this.type = type;
        this.filepath = filepath;
        this.filename = filename;
    }
}
