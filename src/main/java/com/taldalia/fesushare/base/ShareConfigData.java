/*
 * Mutable bean that NetUtils fills from the data object of the config answer. Fields default to 0,
 * false and null until set, and toString feeds the initShareConfig debug log.
 */
package com.taldalia.fesushare.base;

/**
 * The share config the server gives: status 1 turns sharing on, packageName is the package allowed
 * to share through the SDKs, qrcode is the game's QR image address.
 */
public class ShareConfigData {
    private int status;
    /**
     * Both platform flags are read with optBoolean, so an absent key arrives as false.
     */
    private boolean wxStatus;
    private boolean qqStatus;
    /**
     * Filled through optString, so a missing key becomes an empty string rather than null.
     */
    private String packageName;
    private String qrcode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isWxStatus() {
        return wxStatus;
    }

    public void setWxStatus(boolean wxStatus) {
        this.wxStatus = wxStatus;
    }

    public boolean isQqStatus() {
        return qqStatus;
    }

    public void setQqStatus(boolean qqStatus) {
        this.qqStatus = qqStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    @Override
    public String toString() {
        // Includes all five fields, so the config log line shows every parsed value.
        return "ShareConfigData{status=" + status + ", wxStatus=" + wxStatus + ", qqStatus=" + qqStatus
                + ", packageName='" + packageName + "', qrcode='" + qrcode + "'}";
    }
}
