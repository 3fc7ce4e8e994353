package com.zenbeno.unitysdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.share.ShareDefine;

public class GooglePlayGamesSignIn {

    /**
     * The sign-in screen's result: Unity gets "0" when the player signed in, "1" when not.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Trace.debug("ZenbeNoSDKPlugin", "GooglePlayGamesSignIn result: " + resultCode);
        // Any result but RESULT_OK, cancel included, sends "1"; requestCode and data are not read.
        UnityPlayer.UnitySendMessage(ShareDefine.UNITY_SEND_GAMEOBJECT, "OnGooglePlayGamesSignInResult",
                resultCode == Activity.RESULT_OK ? "0" : "1");
    }
}
