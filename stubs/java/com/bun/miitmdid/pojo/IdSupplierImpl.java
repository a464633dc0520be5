// Stand-in for the MSA OAID SDK (com.bun.miitmdid): a supplier; the no-arg one holds no ids.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    private final String oaid;

    public IdSupplierImpl() {
        this("");
    }

    public IdSupplierImpl(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public boolean isSupported() {
        return !oaid.isEmpty();
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return oaid;
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }
}
