package com.zenbeno.unitysdk;

import android.content.pm.ApplicationInfo;

public class TaiyouSetting {

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isTestMode() {
        // Needs SDKProxyHelper to hold an activity; reads the app's debuggable flag.
        return (SDKProxyHelper.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
