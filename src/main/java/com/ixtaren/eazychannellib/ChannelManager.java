/*
 * Relays the host activity's lifecycle events, activity results and new intents to the
 * SDKProxyHelper singleton, and logs each call to standard output. onCreate stores the UnityPlayer
 * and passes it to the proxy, so it should run before the other callbacks are relayed. Payment
 * start and permission results are only logged here.
 */
package com.ixtaren.eazychannellib;

import android.app.Activity;
import android.content.Intent;

import com.zenbeno.unitysdk.SDKProxyHelper;
import com.unity3d.player.UnityPlayer;

public class ChannelManager {
    private static ChannelManager INSTANCE;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static ChannelManager instance() {
        if (INSTANCE == null)
            INSTANCE = new ChannelManager();
        return INSTANCE;
    }

    public static Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * Set by onCreate and null until then; the same player object is handed to the proxy.
     */
    public UnityPlayer mUnityPlayer = null;

    public void onCreate(UnityPlayer player) {
        System.out.println("zhch ChannelManager onCreate");
        mUnityPlayer = player;
        SDKProxyHelper.instance().onCreate(mUnityPlayer);
    }

    public void onDestroy() {
        SDKProxyHelper.instance().onDestroy();
        System.out.println("zhch ChannelManager onDestroy");
    }

    public void onPause() {
        SDKProxyHelper.instance().onPause();
        System.out.println("zhch ChannelManager onPause");
    }

    public void onResume() {
        SDKProxyHelper.instance().onResume();
        System.out.println("zhch ChannelManager onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKProxyHelper.instance().onActivityResult(requestCode, resultCode, data);
        System.out.println("zhch ChannelManager onActivityResult");
    }

    public void onNewIntent(Intent intent) {
        System.out.println("zhch ChannelManager onNewIntent");
        SDKProxyHelper.instance().onNewIntent(intent);
    }

    public void StartEazyPayTask(int id, String json)
    {
        System.out.println("zhch ChannelManager StartEazyPayTask");
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        System.out.println("zhch ChannelManager onRequestPermissionsResult");
    }
}
