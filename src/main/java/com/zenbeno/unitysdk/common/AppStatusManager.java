/*
 * Holds one process-wide status integer, starting at 0, in a singleton created on first use; only
 * a setter is defined here.
 */
package com.zenbeno.unitysdk.common;

public class AppStatusManager {
    private static AppStatusManager instance;

    private int appStatus = 0;

    public static AppStatusManager getInstance() {
        if (instance == null) {
            instance = new AppStatusManager();
        }
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
