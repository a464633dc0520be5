/*
 * Callbacks for the server dev-string request, always called on the main thread.
 */
package com.fendavel.tools.deviceStr;

/** Answer of the server dev-string request. */
public interface IDevStrListener {
    void onSuccess(String devStr);

    void onFailed(String msg);
}
