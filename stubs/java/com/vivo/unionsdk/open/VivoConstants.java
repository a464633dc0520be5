// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

public class VivoConstants {
    /** Pages of the vivo game centre the game can open. */
    public enum JumpType {
        FORUM
    }
}
