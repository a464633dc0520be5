/*
 * Callback that receives fetched certificate text, which is empty on failure.
 */
package com.taldalia.module_oaid;

public interface IDataListerner {
    void callBackData(String datasource);
}
