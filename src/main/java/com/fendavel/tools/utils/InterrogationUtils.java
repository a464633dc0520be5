/*
 * Returns true when the SDK's channel dealer equals "oppo" in any case; a null dealer or any
 * exception gives false.
 */
package com.fendavel.tools.utils;

import com.taldalia.sdk.TaldaLiaSDK;

/** Whether this build is the oppo channel's. */
public class InterrogationUtils {
    public static boolean isOppoChannel() {
        try {
            return "oppo".equalsIgnoreCase(TaldaLiaSDK.getInstance().getChannelDealer());
        } catch (Exception e) {
            return false;
        }
    }
}
