package com.obmelor.httprequest;

/**
 * The one sub-package download of the game, reported to SdkGameObject.OnDownloadSubpackCallback like a
 * patch. The game can pause and resume it ("Pause"/"Resume"), and Clear stops it.
 */
public class DownloadSubpackageManager extends DownloadPatchManager {

    public DownloadSubpackageManager(String url, String savePath, String key, int expire) {
        super(url, savePath, key, expire);
        callback = "OnDownloadSubpackCallback";
    }

    public void ChangeStatus(String status) {
        if ("Pause".equalsIgnoreCase(status)) paused = true;
        else if ("Resume".equalsIgnoreCase(status)) paused = false;
    }

    public void Clear() {
        cancelled = true;
        paused = false;
    }
}
