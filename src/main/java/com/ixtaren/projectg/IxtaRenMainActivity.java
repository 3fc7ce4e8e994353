/*
 * Hosts the Unity player and exposes device features to the game, reporting results back through
 * UnityPlayer.UnitySendMessage to the DeviceStatusMonitor object. Lifecycle callbacks, new
 * intents, activity results and payments are also passed to the ChannelManager singleton.
 * Screenshots and avatar photos first check or request the storage permission and resume in
 * onRequestPermissionsResult. The avatar flow then runs camera or gallery, crop and save through
 * HeadImgManage, with StartTakePhoto setting uritempFile and savePath before onActivityResult
 * reads them. Local notifications and the delayed restart are alarms that fire broadcasts handled
 * by NotificationReceiver.
 */
package com.ixtaren.projectg;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import com.ixtaren.eazychannellib.ChannelManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IxtaRenMainActivity extends UnityPlayerActivity
{
    /**
     * Built in onCreate with this activity; takes, crops and saves the avatar photo for
     * StartTakePhoto and onActivityResult.
     */
    HeadImgManage ImgManage = null;

    /**
     * Set by OnCustomBackStateSet: true when the value passed is 0.5 or more.
     */
    public boolean isOpenAndroidDevicesBack = false;

    /**
     * Request codes for requestPermissions; onRequestPermissionsResult picks the follow-up by
     * them: 1 resumes the screenshot, 2 resumes the photo.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_STORAGE = 1;
    public static final int REQUEST_PERMISSION_SETTING = 4;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHOTO = 2;

    private static final int EAZY_PAY_ALI = 1001;
    private static final int EAZY_PAY_WEIXIN = 1002;
    public static final String FILE_NAME = "image.png";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String DATA_URL = "/data/data/";
    /**
     * Request codes seen in onActivityResult: 1 is the camera result, 2 a gallery pick, 3 the
     * cropped image. PHOTOZOOM shares the value 2 with the photo permission request, but the two
     * arrive through different callbacks.
     */
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final int PHOTOHRAPH = 1;// 拍照
    // 无
    public static final int NONE = 0;
    /**
     * Folder the cropped avatar is saved to; StartTakePhoto sets it to <savePath>/UserAvatar and
     * the crop result handler reads it.
     */
    String savePath = "";

    /**
     * Output URI of the crop step and input of the final decode; it starts under the external
     * storage root and StartTakePhoto replaces it.
     */
    Uri uritempFile = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath()+"/small.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any existing player is quit and cleared before super.onCreate, and ChannelManager
        // receives mUnityPlayer only after super.onCreate has run.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        ImgManage = new HeadImgManage(this);
        System.out.println("jdoe test onCreate");
        ChannelManager.instance().onCreate(mUnityPlayer);
    }

    @Override
    protected void onPause() {
        // ChannelManager is paused before the base class, while onResume resumes it after the base
        // class.
        ChannelManager.instance().onPause();
        System.out.println("jdoe test onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        System.out.println("jdoe test Resume");
        super.onResume();
        ChannelManager.instance().onResume();

    }

    @Override
    protected void onDestroy() {
        ChannelManager.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent goes to ChannelManager; setIntent is not called, so getIntent() still
        // returns the intent that first started the activity.
        ChannelManager.instance().onNewIntent(intent);
    }
    // Runtime permission check is needed from Android 6.0
    public void StartScreenShot() {
        System.out.println("jdoe storagePermission start: " + Build.VERSION.SDK_INT);
        // Before API 23 permissions are granted at install, so the capture starts at once. From 23
        // on, a missing grant triggers a request whose answer returns to
        // onRequestPermissionsResult with code 1, which then starts the capture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DoScreenShotJob();
        } else {
            boolean storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            System.out.println("jdoe storagePermission value: " + storagePermission);
            if (storagePermission) {
                DoScreenShotJob();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , MY_PERMISSIONS_REQUEST_CALL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        // Walks every entry of the result; each request here asks for one permission, so there is
        // normally one entry. An empty array, sent when the request is interrupted, does nothing.
        // A grant runs the action for the request code, and a denial goes to
        // HandleShouldNotShowRequestPermission.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                //用户已经同意该权限
                switch (requestCode) {
                    case MY_PERMISSIONS_REQUEST_CALL_STORAGE:
                        DoScreenShotJob();
                        System.out.println("jdoe StartScreenShot Permission GRANTED");
                        break;
                    case MY_PERMISSIONS_REQUEST_CALL_PHOTO:
                        // This case has no break and falls through to default, which only breaks.
                        ImgManage.TakePhoto(PHOTOHRAPH);
                        System.out.println("jdoe StartTakePhoto Permission GRANTED");
                    default:
                        break;
                }
            } else {
                //用户不同意，向用户展示该权限作用
                HandleShouldNotShowRequestPermission(permissions[i]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void HandleShouldNotShowRequestPermission(String permission) {
        boolean shouldRequest = true;
        System.out.println("jdoe HandleShouldNotShowRequestPermission Permission Denied: " + permission);
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again. Only then is Unity told to show its settings panel for this permission;
        // otherwise nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldRequest = shouldShowRequestPermissionRationale(permission);
            if (!shouldRequest) {
                UnityPlayer.UnitySendMessage("DeviceStatusMonitor"
                        , "ShowAndroidPermissionSettingPanel", permission);
            }
        }
    }

    private void ShowPermissionSettingPanel() {
        System.out.println("jdoe HandleShouldNotShowRequestPermission Permission Denied 222");
        // Opens this app's system details page, where permissions can be changed. The return comes
        // through onActivityResult with code 4, and every path there hands it to ChannelManager.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    private void DoScreenShotJob(){
        // Builds DCIM/IxtaRenScreenshot_yyyy_MM_dd_HH_mm_ss.png in the public DCIM folder and asks
        // Unity to capture into it. The stamp has one-second resolution and uses the device's
        // default time zone.
        SimpleDateFormat imageDateFormat = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        String imageDate = imageDateFormat.format(new Date());
        UnityPlayer.UnitySendMessage("DeviceStatusMonitor"
                , "DoCaptureScreenshotJob"
                , Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "IxtaRenScreenshot" + imageDate + ".png"
        );
    }

    private void GetOBBDirectoryPath(){
        // getObbDir is taken from the application context, so the path sent to Unity does not
        // depend on the activity.
        String cacheDir = getApplicationContext().getObbDir().getPath();
        System.out.println("jdoe OBB directory path : " + cacheDir);
        UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "SetAndroidOBBDirectoryPath", cacheDir);
    }

    public boolean JoinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded after an already percent-encoded URL, so it must itself be
        // URL-safe. startActivity throws when no installed app handles the custom scheme, and the
        // method then returns false instead of failing.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try{
            startActivity(intent);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    public void onNotificationShowDelay(int id, String title, String message, int delayMillis) {
        // Cancel a shown notification with the same id
        CancelNotificationById(id);
        System.out.println("jdoe broadcast register.....  ");
        // The notification id is also the PendingIntent request code, so each id has its own
        // alarm. Scheduling the same id again matches the earlier PendingIntent,
        // FLAG_UPDATE_CURRENT replaces its extras, and the new alarm replaces the old one.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("notificationId", id);
        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.setAction("com.ixtaren.action.ACTION_LOCAL_NOTIFICATION_SEND");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Times are on the elapsed-realtime clock, which keeps counting during sleep, and the
        // WAKEUP type wakes the device. From API 23 the alarm is exact and may fire in Doze, API
        // 19–22 uses setExact, and set was already exact on older versions. Example: delayMillis
        // 60000 fires about one minute after the call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP
                    , SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP
                    , SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        }
        else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP
                    , SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        }
    }

    public void CancelNotificationById(int id){
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // If the service is null nothing is cancelled; cancelling an id that is not shown has no
        // effect.
        if(notificationManager != null){
            notificationManager.cancel(id);
        }
    }

    public void onNotificationClear() {
        // Removes every notification this app has posted, while alarms that have not fired yet
        // still post later.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null){
            notificationManager.cancelAll();
        }
    }

    //Take photo and get the photo
    public void StartTakePhoto(String savePath) {
        Log.i("TEST",uritempFile.toString());
        // The crop output and the save folder are set before any permission check, so
        // onActivityResult uses them whichever path reaches TakePhoto. Example: savePath /x gives
        // the crop target /x/UserAvatar/small.jpg and the save folder /x/UserAvatar.
        uritempFile = Uri.parse("file:///"+ savePath + "/UserAvatar/small.jpg");
        File file = new File(savePath + "/UserAvatar");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.savePath = savePath + "/UserAvatar";
        System.out.println("jdoe storagePermission start: " + Build.VERSION.SDK_INT);
        // Same permission gate as StartScreenShot; when a request is needed,
        // onRequestPermissionsResult with code 2 calls TakePhoto after the grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            ImgManage.TakePhoto(PHOTOHRAPH);
        }
        else
        {
            boolean permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            System.out.println("jdoe storagePermission value: " + permission);

            if(permission){
                ImgManage.TakePhoto(PHOTOHRAPH);
            }else{
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        ,MY_PERMISSIONS_REQUEST_CALL_PHOTO);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // NONE is 0, the value of Activity.RESULT_CANCELED. A cancelled result of any request is
        // handed only to ChannelManager, and super.onActivityResult is skipped.
        if(resultCode == NONE) {
            ChannelManager.instance().onActivityResult(requestCode, resultCode, data);
            return;
        }
            if (requestCode == PHOTOHRAPH) {
                // 设置文件保存路径这里放在跟目录下
                File picture = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
                Uri imageUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Log.i("TEST","7.0之上方法获取url");
                    File file = new File(this.getFilesDir().getPath()+"/temp/small.jpg");
                    Log.i("TEST",file.toString());
                    imageUri = FileProvider.getUriForFile(this,this.getPackageName() + ".fileprovider", file);
                } else {
                    imageUri = Uri.parse("file:///"+this.getFilesDir().getPath()+"/temp/small.jpg");
                    Log.i("TEST","7.0之下方法获取url");
                }

                ImgManage.startPhotoZoom(imageUri, uritempFile);
            }
            // The gallery and crop steps need data, so without it the result goes straight to
            // ChannelManager and super.onActivityResult is skipped.
            if(data == null) {
                ChannelManager.instance().onActivityResult(requestCode, resultCode, data);
                return;
            }
        if (requestCode == PHOTOZOOM) {
            // 读取相册缩放图片
            Log.i("TEST","读取相册完成");
            // A gallery pick returns the chosen image's URI in data, and that image is cropped
            // into uritempFile.
            ImgManage.startPhotoZoom(data.getData(), uritempFile);
        }
            // 处理结果
            if (requestCode == PHOTORESOULT) {
                Log.i("TEST","最终回调");
                // The cropped image is read back from uritempFile, decoded and saved into
                // savePath, and try-with-resources closes the stream. An I/O failure is only
                // logged. decodeStream returns null for data it cannot decode, and that null
                // reaches SaveBitmap.
                try (InputStream input = getContentResolver().openInputStream(uritempFile)) {
                    Bitmap photo= BitmapFactory.decodeStream(input);

                    ImgManage.SaveBitmap(photo,savePath);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("TEST", e.getMessage());
                    Log.i("TEST", uritempFile.toString());
                    Log.i("TEST", "报错");
                }
            }
            // Every result that gets this far, handled here or not, also goes to ChannelManager
            // and then to the base class.
            ChannelManager.instance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Only the first event of a back press (repeat count 0) is sent to Unity and consumed, so
        // the system does not close the activity. Held-key repeats and other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.out.println("onKeyDown keyCode .... " + keyCode);
            UnityPlayer.UnitySendMessage("DeviceStatusMonitor", "OnAndroidDeviceBackCall", "");
            return true;
        }
        return false;
    }

    public void OnApplicationReStart() {
        System.out.println("OnApplicationReStart ..... ");
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction("com.ixtaren.action.ACTION_APPLIACTION_RESTART");
        // Schedules a broadcast 5 * 1000 ms from now on the elapsed-realtime clock, and
        // NotificationReceiver answers it by starting this activity. With request code 0 and no
        // flags, a repeat call matches the same PendingIntent and replaces the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 1000, pendingIntent);
    }

    //click OnAndroidDevicesBack button，Whether to customized call System Back
    public void  OnCustomBackStateSet(float numberValue)
    {
        Log.i("OnCustomBackStateSet", numberValue + "");
        // Reset first, so any value below 0.5 gives false: 1.0 sets true, while 0.0 or 0.4 leave
        // false.
        isOpenAndroidDevicesBack = false;
        if (numberValue >= 0.5)
        {
            isOpenAndroidDevicesBack = true;
        }
        Log.i("OnCustomBackStateSet", isOpenAndroidDevicesBack + "");
    }

    // EazyPay
    public void StartEazyPayTask(int payType, String payOrderInfo)
    {
        System.out.println("jdoe IxtaRenMainActivity StartEazyPayTask");
        // Pay type and order string go to ChannelManager unchanged.
        ChannelManager.instance().StartEazyPayTask(payType, payOrderInfo);
    }

    // Bugly configuration
    public void BuglyConfigInit(String appID, String channelId, String version, String deviceId)
    {
        try
        {
            System.out.println("jdoe IxtaRenMainActivity BuglyConfigInit: " + appID + " | " + channelId + " | "  + version + " | " + deviceId);
            // The strategy carries channel, version and package name and is filled before
            // initCrashReport, which takes it; the device id is attached as user data first. Any
            // exception is logged and swallowed, so the caller carries on.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppChannel(channelId);
            strategy.setAppVersion(version);
            strategy.setAppPackageName(this.getPackageName());
            CrashReport.putUserData(this, "deviceId", deviceId);
            CrashReport.initCrashReport(this, appID, false, strategy);
        }
        catch (Exception ex)
        {
            System.out.println("jdoe IxtaRenMainActivity BuglyConfigInit Exception: " + ex.getMessage());
        }
    }

    // Bugly user id
    public void SetBuglyUserID(String userID)
    {
        try
        {
            System.out.println("jdoe IxtaRenMainActivity SetBuglyUserID");
            // Failures are only logged.
            CrashReport.setUserId(this, userID);
        }
        catch (Exception ex)
        {
            System.out.println("jdoe IxtaRenMainActivity SetBuglyUserID Exception: " + ex.getMessage());
        }
    }

    // Report an exception to Bugly
    public void PosttBuglyException(int category, String errorType, String message, String stackTrace)
    {
        try
        {
            System.out.println("jdoe IxtaRenMainActivity PosttBuglyException: " + category);
            // Each reported exception carries the current Bugly user id under uid, as set by
            // SetBuglyUserID.
            Map<String, String> extraMessage = new HashMap<>();
            extraMessage.put("uid", CrashReport.getUserId());
            CrashReport.postException(category, errorType, message, stackTrace, extraMessage);
        }
        catch (Exception ex)
        {
            System.out.println("jdoe IxtaRenMainActivity PosttBuglyException Exception: " + ex.getMessage());
        }
    }

    public void CopyTextToClipboard(String text) throws Exception{
        // Looper.prepare throws if the thread already has a looper, hence the check; preparing one
        // lets this run on a thread that had none.
        if(Looper.myLooper() == null)
        {
            Looper.prepare();
        }
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("data", text));
    }
}
