/*
 * Notch handling for one device model: a notch is reported only when Build.MODEL contains NX606J,
 * its height is the status bar height, and isHideNotch is inferred from two screen sizes.
 */
package com.obmelor.notchadaptation;

import android.graphics.Point;
import android.os.Build;

import com.fendavel.tools.utils.notch.DeviceAdapter;
import com.fendavel.tools.utils.notch.DeviceUtility;

public class NubiaAdapter extends DeviceAdapter {

    @Override
    public int getNotchHeigth(){
        if(!isSupportNotch()){
            return 0;
        }
        return DeviceUtility.getStatusBarHeight();
    }

    @Override
    public boolean isHideNotch(){

        Point app_size = DeviceUtility.getScreenSize();
        Point shot_size = DeviceUtility.getScreenShotSize();

        int appLong = app_size.x > app_size.y ? app_size.x:app_size.y;
        int shotLong = shot_size.x > shot_size.y ? shot_size.x:shot_size.y;

        int statusBarHeight =  DeviceUtility.getStatusBarHeight();
        int diff = appLong - shotLong;
        // Allows one pixel either way, e.g. a status bar of 80 with long sides 2280 and 2201 gives
        // a diff of 79, so the result is true.
        if(diff == statusBarHeight || diff == statusBarHeight +1 || diff == statusBarHeight -1){
            return true;
        }

        return false;
    }

    @Override
    public boolean isSupportNotch() {

        if(Build.MODEL.contains("NX606J")){
            return true;
        }

        return false;
    }
}
