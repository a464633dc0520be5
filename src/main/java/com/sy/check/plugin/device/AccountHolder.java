package com.sy.check.plugin.device;

import com.sy.check.plugin.model.AccountInfo;

/**
 * The role the reports carry; roleKey is the joined role fields it was made from.
 */
public class AccountHolder {
    public static AccountHolder instance;

    public String roleKey = "";
    public volatile AccountInfo accountInfo;
}
