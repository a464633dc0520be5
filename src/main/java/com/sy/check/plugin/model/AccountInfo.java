package com.sy.check.plugin.model;

public final class AccountInfo {
    public String openId;
    public String nickName;
    public String avatar;
    public String phone;
    public String email;
    public String token;

    /**
     * Stores the six arguments as given; none are checked, so any may be null.
     */
    public AccountInfo(String openId, String nickName, String avatar, String phone, String email, String token) {
        this.openId = openId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.phone = phone;
        this.email = email;
        this.token = token;
    }
}
