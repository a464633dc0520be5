package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Application listener whose hooks are called with a context, on create and on terminate.
 * onProxyAttachBaseContext stores the context, which onProxyCreate needs to open assets, so attach
 * must run first. onProxyCreate loads the channel properties file and registers a handler with
 * VivoUnionSDK. For each batch of order results, that handler collects the transaction numbers and
 * reports them to VivoSDK.reportOrderComplete. The resource and system-service hooks return null,
 * and the configuration and terminate hooks do nothing.
 */
public class VivoApplication implements IApplicationListener {
    private Context mContext;

    @Override
    public void onProxyAttachBaseContext(Context context) {
        mContext = context;
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onProxyCreate() {
        Log.d("TaldaLiaSDK","onProxyCreate");
        // A missing or unreadable properties file is only logged; the handler below is still
        // registered.
        try {
            Properties properties = new Properties();
            // try-with-resources closes the reader even when load throws. The file is read as
            // UTF-8.
            try (InputStreamReader reader = new InputStreamReader(mContext.getAssets().open("taldalia_channel_config.properties"), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }

            //基础参数
            properties.getProperty("VIVO_APPID");

        }catch (Exception e){
            TaldaLiaLog.e("onProxyCreate error: " + e.getMessage());
            e.printStackTrace();
        }


        // 注册订单回调监听。
        VivoUnionSDK.registerMissOrderEventHandler(
                TaldaLiaSDK.getInstance().getApplication(), new MissOrderEventHandler() {
                    @Override
                    public void process(List orderResultInfos) {
                        TaldaLiaLog.d("registerOrderResultEventHandler: orderResultInfos = "+orderResultInfos);
                        // A null or empty batch returns without reporting anything.
                        if(orderResultInfos == null || orderResultInfos.isEmpty()){
                            return;
                        }
                        List<String> okOrderList = new ArrayList<>();
                        for (int i = 0; i < orderResultInfos.size(); i++) {
                            boolean isSuccess =true;
                            if (isSuccess) {
                                // Each element is cast to OrderResultInfo, so an element of any
                                // other type throws out of process.
                                String transNo = ((OrderResultInfo) orderResultInfos.get(i)).getTransNo();
                                String cpOrderNumber = ((OrderResultInfo) orderResultInfos.get(i)).getCpOrderNumber();
                                TaldaLiaLog.d("OrderResultInfo.getTransNo: "+transNo+" OrderResultInfo.getCpOrderNumber: " + cpOrderNumber);
                                // Only the transaction number is reported; the order number is
                                // only logged.
                                okOrderList.add(transNo);
                            }
                        }
                        // The whole batch goes out in one call with true.
                        VivoSDK.getInstance().reportOrderComplete(okOrderList,true);
                    }
                });

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public Resources onProxyGetResource() {
        return null;
    }

    @Override
    public Object onProxyGetSystemService(String name) {
        return null;
    }
}
