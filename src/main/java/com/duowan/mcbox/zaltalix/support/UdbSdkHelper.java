/*
 * Initialises the OpenUdbSdk singleton with a context, then sets the app ID and two timeout values
 * on UdbConfig, and returns that same singleton.
 */
package com.duowan.mcbox.zaltalix.support;

import android.content.Context;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;

public class UdbSdkHelper {

    public static OpenUdbSdk initUdbSdk(Context context) {

        OpenUdbSdk.INSTANCE.init(context);

        UdbConfig.INSTANCE.setAppId("UDB_APP_ID");
        UdbConfig.INSTANCE.setConnetTimeout(60);
        UdbConfig.INSTANCE.setRcvTimeOut(15000L);

        return OpenUdbSdk.INSTANCE;
    }
}
