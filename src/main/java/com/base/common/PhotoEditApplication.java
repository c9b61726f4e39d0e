/*
 * When the process starts, hands itself and its package name to static fields in ConfigUtils so
 * other code can reach them without a Context.
 */
package com.base.common;

import android.app.Application;

import com.base.common.utils.ConfigUtils;

public class PhotoEditApplication extends Application{

    private static PhotoEditApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConfigUtils.application = this;
        ConfigUtils.channelName = getPackageName();
    }

}
