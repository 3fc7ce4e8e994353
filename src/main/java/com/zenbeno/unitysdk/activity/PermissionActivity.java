/*
 * A short-lived activity that requests the one runtime permission named in its intent, reports the
 * result to Unity's permission object as OnPermissionResult, and finishes.
 */
package com.zenbeno.unitysdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.SDKProxyHelper;

/**
 * Asks for the permission in the "permission" extra and tells Unity the outcome with
 * SDKProxyHelper.hasPermission's codes: "0" granted, "2" denied.
 */
public class PermissionActivity extends Activity {

    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The answer arrives in onRequestPermissionsResult. The request code is not checked there
        // because this is the only request the activity makes.
        requestPermissions(new String[]{getIntent().getStringExtra("permission")}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is reported as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_PERMISSION_OBJ, "OnPermissionResult", granted ? "0" : "2");
        finish();
    }
}
