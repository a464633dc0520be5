// Stand-in for vivo push (not to be had here): only what the game calls.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
