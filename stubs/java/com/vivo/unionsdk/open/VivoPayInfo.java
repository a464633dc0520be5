// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
package com.vivo.unionsdk.open;

import java.util.LinkedHashMap;
import java.util.Map;

public class VivoPayInfo {
    String appId;
    String cpOrderNo;
    String notifyUrl;
    String orderAmount;
    String productDesc;
    String productName;
    String vivoSignature;
    String extUid;
    String roleId;
    final Map<String, String> extParams = new LinkedHashMap<>();

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            info.productDesc = productDesc;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder appendExtParams(String key, String value) {
            info.extParams.put(key, value);
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
