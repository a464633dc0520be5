// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

/** One order as vivo answers it: vivo's transaction number and the game's order number. */
public class OrderResultInfo {
    private final String transNo;
    private final String cpOrderNumber;
    final String openId;

    OrderResultInfo(String transNo, String cpOrderNumber, String openId) {
        this.transNo = transNo;
        this.cpOrderNumber = cpOrderNumber;
        this.openId = openId;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }
}
