package com.taldalia.sdk.log.common;

public class Config {
    // 日志收集状态："collecting" 或 "closed"，LogUtils.init 查询助手应用后写入
    public static String logCollectState = "closed";
}
