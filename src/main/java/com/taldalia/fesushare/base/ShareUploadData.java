/*
 * Plain holder for one share report, whose fields NetUtils.shareIntentionReport copies into form
 * parameters of the same names. Every field is a string and starts as null.
 */
package com.taldalia.fesushare.base;

/**
 * One share report: the intent report leaves shareSourceType unset, a click report names the
 * button ("1" WeChat .. "5" image download).
 */
public class ShareUploadData {
    /**
     * Null marks an intent report, and NetUtils then leaves the parameter out entirely instead of
     * sending it empty.
     */
    private String shareSourceType;
    /**
     * This and the remaining fields are always added to the form, null or not, so a report should
     * set each of them.
     */
    private String developAppId;
    private String channelId;
    private String subChannelId;
    private String gameSystem;
    private String accountId;
    private String roleId;

    public String getShareSourceType() {
        return shareSourceType;
    }

    public void setShareSourceType(String shareSourceType) {
        this.shareSourceType = shareSourceType;
    }

    public String getDevelopAppId() {
        return developAppId;
    }

    public void setDevelopAppId(String developAppId) {
        this.developAppId = developAppId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public String getGameSystem() {
        return gameSystem;
    }

    public void setGameSystem(String gameSystem) {
        this.gameSystem = gameSystem;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
