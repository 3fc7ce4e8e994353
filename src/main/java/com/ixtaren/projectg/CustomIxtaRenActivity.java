/*
 * Acts as a launch gate in front of IxtaRenMainActivity. It shows a white screen, adds a logo
 * while write storage permission is missing, and then tests whether the expansion OBB file can be
 * read. A readable file, a pre-Marshmallow device or an already granted read permission leads
 * straight to the main activity, which replaces this one. Otherwise it walks the user through
 * runtime permission requests, a rationale dialog or the app settings page, and it re-checks
 * permission in onResume when the user returns from settings. Choosing Cancel in the rationale
 * dialog finishes this activity and routes to ExitActivity.
 */
package com.ixtaren.projectg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CustomIxtaRenActivity extends Activity {

    /**
     * Request code for the write storage request; a grant under this code or under
     * MY_PERMISSIONS_REQUEST_FOR_OBB starts the main activity.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_FOR_OBB = 5;
    /**
     * Passed when opening the settings page. The return is handled in onResume through isPaused,
     * because this class has no onActivityResult override.
     */
    public static final int REQUEST_PERMISSION_SETTING = 4;

    private LinearLayout layout;
    /**
     * Set on every pause so onResume can tell a return from the settings page apart from the first
     * resume; cleared after that check and when a permission result arrives.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);
        setContentView(layout);

        AddLogoImage();

        CheckOBBFileReadability();
    }

    private void AddLogoImage() {
        int storagePermission = PackageManager.PERMISSION_GRANTED;
        // Below API 23 the permission was granted at install, so no logo is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 仅在尚未获得存储权限时显示logo
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            ImageView logo = new ImageView(this);
            logo.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            logo.setImageResource(R.drawable.app_bg);
            layout.addView(logo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.isPaused)
            {
                int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean permissionGranted = storagePermission == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) //当从允许读写设置面板回来时，检查权限是否允许，如果允许了就顺其自然进入游戏
                {
                    StartIxtaRenMainActivity();
                    System.out.println("zhch CustomIxtaRenActivity onResume 111");
                }else //当从允许读写设置面板回来时，权限如果还是没允许，用户选择了禁止读写，只给一个不允许读写的选择
                {
                    // The hint dialog's Confirm asks for write permission again, and its Cancel
                    // exits the game.
                    HintToRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    System.out.println("zhch CustomIxtaRenActivity onResume 222");
                }
                this.isPaused = false;
            }else {
                System.out.println("zhch CustomIxtaRenActivity onResume 333");
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        this.isPaused = true;
    }

    /**
     * Asks for write permission only on API 23 and above when it is missing; every other case goes
     * straight to the main activity. The user's answer arrives in onRequestPermissionsResult.
     */
    private void RequestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean permissionGranted = storagePermission == PackageManager.PERMISSION_GRANTED;
            System.out.println("zhch CustomIxtaRenActivity storagePermission value: " + permissionGranted);

            if (!permissionGranted) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_CALL_STORAGE);
            }
            else
            {
                StartIxtaRenMainActivity();
            }
        }else
        {
            StartIxtaRenMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.isPaused = false; //这次暂停是权限请求，不是设置面板，回来时不再重复处理
        // Each result lines up with the same index in permissions. A grant under either known
        // request code starts the main activity, and a denial is routed by whether a rationale
        // should be shown.
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (result == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == MY_PERMISSIONS_REQUEST_CALL_STORAGE) {
                    System.out.println("zhch ReadStroage Permission GRANTED");
                    StartIxtaRenMainActivity();
                }else if(requestCode == MY_PERMISSIONS_REQUEST_FOR_OBB)
                {
                    System.out.println("zhch ReadStroage Permission GRANTED");
                    StartIxtaRenMainActivity();
                }
            }
            else {
                String permission = permissions[i];
                HandleShouldNotShowRequestPermission(permission);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void HandleShouldNotShowRequestPermission(String permission)
    {
        //一个界面，勾选了不再询问后，Permission被拒绝
        System.out.println("zhch HandleShouldNotShowRequestPermission Permission Denied: "+ permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // After a denial, false means the system will not show the prompt again, so only the
            // settings page can grant the permission; true means a normal re-request is still
            // possible, which the hint dialog offers.
            boolean showPermissionRequest = shouldShowRequestPermissionRationale(permission);
            if (!showPermissionRequest)
            {
                ShowPermissionSettingPanel();
            } else {
                HintToRequestPermission(permission);
            }
        }
    }

    private void HintToRequestPermission(String permission)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick Confirm or Cancel.
        builder.setCancelable(false);
        String message = getString(R.string.srorage_permission_warning);
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RequestStoragePermission();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                // ExitActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the
                // task, the activities above it are cleared.
                ExitIxtaRen();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void DoHintJob()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean showPermissionRequest = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!showPermissionRequest)
            {
                ShowPermissionSettingPanel();
            } else {
                RequestStoragePermission();
            }
        }
    }

    private void ShowPermissionSettingPanel()
    {
        System.out.println("zhch HandleShouldNotShowRequestPermission Permission Denied 222");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        // The user comes back here through onPause and onResume, where isPaused triggers the
        // permission re-check.
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    private void StartIxtaRenMainActivity()
    {
        Intent intent = new Intent(this, IxtaRenMainActivity.class);
        startActivity(intent);
        // Finishing removes this gate screen from the back stack, so Back from the game does not
        // return to it.
        this.finish();
    }

    //通过ExitActivity退出游戏
    private void ExitIxtaRen() {
        Intent intentExit = new Intent();
        intentExit.setClass(this, ExitActivity.class);
        intentExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentExit);
    }

    public void CheckOBBFileReadability()
    {
        String PackageName = "";
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            PackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb; for
        // example, package x.y at version 7 gives .../Android/obb/x.y/main.7.x.y.obb.
        String ObbPath = String.format("%s/%s", String.format("%s/%s/%s", Environment.getExternalStorageDirectory().getPath(), "Android/obb", PackageName),
                String.format("main.%d.%s.obb", versionCode, PackageName));

        File obbFile = new File(ObbPath);
        boolean errorFound = false;
        try
        {
            // Reading up to 20 characters only probes readability; any IOException, including one
            // for a missing or inaccessible file, counts as an error.
            BufferedReader reader = new BufferedReader(new FileReader(obbFile));
            char[] testBuff = new char[20];
            reader.read(testBuff, 0, testBuff.length);
            reader.close();
        }catch (IOException e)
        {
            errorFound = true;
        }

        if (errorFound) {
           ReadObbFileWithPermission();
        }
        else
        {
            AfterCheckOBBFileReadability();
        }
    }

    private void ReadObbFileWithPermission()
    {
        // Starts as denied but is read only on API 23 and above, where it is overwritten first;
        // older devices go straight on.
        int storagePermission = PackageManager.PERMISSION_DENIED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean permissionGranted = storagePermission == PackageManager.PERMISSION_GRANTED;

            if (!permissionGranted) {
                // Explains why read access is needed before the system prompt appears. With only a
                // Confirm button and no cancel, the user cannot skip the request from here.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                String message = getString(R.string.read_obb_permission_request);
                builder.setMessage(message);
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RequestReadOBBPermission();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else
            {
                AfterCheckOBBFileReadability();
            }
        }else
        {
            AfterCheckOBBFileReadability();
        }
    }

    private void RequestReadOBBPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean permissionGranted = storagePermission == PackageManager.PERMISSION_GRANTED;

            if (!permissionGranted) {
                // The result comes back in onRequestPermissionsResult under
                // MY_PERMISSIONS_REQUEST_FOR_OBB.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_FOR_OBB);
            }
            else
            {
                AfterCheckOBBFileReadability();
            }
        }else
        {
            AfterCheckOBBFileReadability();
        }
    }

    /**
     * Every successful OBB path ends here before the game is started.
     */
    private void AfterCheckOBBFileReadability()
    {
        StartIxtaRenMainActivity();
    }
}
