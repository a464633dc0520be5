/*
 * Callback that receives the raw server answer to the pay-sign request.
 */
package com.taldalia.sdk;

public interface IGetPaySign {
    /** The server's raw answer, {"sign":"{transNo, accessKey, notifyUrl}"}; "" on failure. */
    void onGetPaySignResult(String datas);
}
