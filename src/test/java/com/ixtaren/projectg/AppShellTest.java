/*
 * Runs the app under Robolectric from its launcher entry, through the storage-permission splash
 * and into the game activity, then exercises the game activity's bridge methods one feature at a
 * time. Each test builds activities with Robolectric controllers and checks their effects through
 * shadows: started activities and services, permission requests, dialogs, alarms, notifications,
 * and the messages recorded for Unity, which sent() reads back as object:message. Permission
 * results are delivered by hand between pause() and resume(), the order the system uses around its
 * permission dialog, so code that acts on resume sees the new grant state. AppTestBase resets the
 * shared singletons before each test, so no test depends on another having run first.
 */
package com.ixtaren.projectg;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixtaren.eazychannellib.ChannelManager;
import com.ixtaren.gwebviewlib.GWebActivity;
import com.ixtaren.gwebviewlib.GWebManager;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenbeno.unitysdk.SDKProxyHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

public class AppShellTest extends AppTestBase {

    /**
     * Resolves the launcher activity named in the manifest and runs it through create, start and
     * resume with the launcher intent. The unchecked cast assumes that entry is
     * CustomIxtaRenActivity; a different launcher class would fail only where get() is used.
     */
    private ActivityController<CustomIxtaRenActivity> launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> entry = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<CustomIxtaRenActivity>) Robolectric.buildActivity(entry, launcher).setup();
    }

    /**
     * Reads and consumes the next activity start Robolectric recorded on that activity. It throws
     * NullPointerException when nothing was started, which fails the calling test instead of
     * returning a misleading null.
     */
    private static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    // The start: README's start command runs this.
    @Test
    public void launchAsksToReadStorageThenStartsTheGame() throws Exception {
        // Once setup() returns, the OBB-read request dialog is already showing, so it can be read
        // straight away; its positive button leads on to the system permission request.
        ActivityController<CustomIxtaRenActivity> controller = launch();
        CustomIxtaRenActivity splash = controller.get();
        // The splash layout is the first child of the content frame, and its own first child must
        // be the splash image.
        ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(splashLayout.getChildAt(0) instanceof ImageView);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.read_obb_permission_request), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so the permission request
        // is recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Drops every start recorded before the grant, so the two reads after resume see only what
        // the grant triggers; the null on the second read proves the game is started exactly once.
        shadowOf(splash).clearNextStartedActivities();
        controller.pause();
        // The grant is set on the app as well as reported to the activity, so any later permission
        // check agrees with the reported result.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        controller.resume();
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // The game activity is built from the exact intent the splash sent, so anything that
        // intent carries reaches it.
        IxtaRenMainActivity main = Robolectric.buildActivity(IxtaRenMainActivity.class, game).setup().get();
        // The view under the content frame must have been created with the game activity itself as
        // its context.
        assertEquals(main, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).getContext());
        // A focus change reported through the SDK helper has to reach the channel manager's Unity
        // player and set its focus flag.
        SDKProxyHelper.instance().onNotifyUnityWindowFocusChanged(true);
        assertTrue(ChannelManager.instance().mUnityPlayer.hasWindowFocus);
    }

    @Test
    public void readableObbStartsTheGameWithoutAsking() throws Exception {
        // A file already present at the expected OBB path counts as readable OBB, so no request
        // dialog appears and the game starts at once; an empty file is enough.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.ixtaren.projectg/main.1.com.ixtaren.projectg.obb");
        obb.getParentFile().mkdirs();
        new FileOutputStream(obb).close();
        CustomIxtaRenActivity splash = launch().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(IxtaRenMainActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void refusedLaunchHintsThenExits() throws Exception {
        ActivityController<CustomIxtaRenActivity> controller = launch();
        CustomIxtaRenActivity splash = controller.get();
        // With a rationale to show, a denial leads to the hint dialog rather than to the settings
        // screen that the next test covers.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        controller.pause();
        // Request code 5 is passed directly instead of being read from a recorded request, so the
        // splash must treat that code as its storage request.
        splash.onRequestPermissionsResult(5, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        controller.resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // the OBB request, then one hint
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.srorage_permission_warning), shadowOf(hint).getMessage());
        // The hint's negative button finishes the splash and starts ExitActivity, which finishes
        // itself as soon as it is created.
        hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }

    @Test
    public void dontAskAgainOpensSettingsAndReturnsToTheGame() throws Exception {
        ActivityController<CustomIxtaRenActivity> splash = launch().pause();
        // No rationale is set here, and a denial without one is the system's don't-ask-again case,
        // so the splash opens this app's details page in system settings instead of asking again.
        splash.get().onRequestPermissionsResult(5, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        splash.resume();
        Intent settings = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ixtaren.projectg", settings.getDataString());
        // Coming back from settings with both storage permissions granted is enough for the
        // resumed splash to start the game.
        splash.pause();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        splash.resume();
        assertEquals(IxtaRenMainActivity.class.getName(), startedClass(splash.get()));
    }

    @Test
    public void screenshotPathAfterPermissionAndSettingsPanel() throws Exception {
        IxtaRenMainActivity main = startMain();
        // StartScreenShot first needs write storage. A denial tells Unity to offer the settings
        // panel, naming the permission in the message.
        main.StartScreenShot();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("DeviceStatusMonitor:" + WRITE_EXTERNAL_STORAGE, sent("ShowAndroidPermissionSettingPanel"));
        // Reporting a grant on the same request then captures; the path sent names a PNG in the
        // public DCIM folder, IxtaRenScreenshot_ followed by digits and underscores, as the regex
        // checks.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        assertTrue(sent("DoCaptureScreenshotJob").matches("DeviceStatusMonitor:" + dcim + "/IxtaRenScreenshot_[0-9_]+\\.png"));

        // These bridge methods are called by reflection, the way Unity reaches them, since they
        // need not be public.
        callFromUnity(main, "ShowPermissionSettingPanel");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowEnvironment.addExternalDir("sdcard");
        // The expected path is read from main.getObbDir() after the external dir is added, so both
        // sides see the same storage setup.
        callFromUnity(main, "GetOBBDirectoryPath");
        assertEquals("DeviceStatusMonitor:" + main.getObbDir().getPath(), sent("SetAndroidOBBDirectoryPath"));
    }

    @Test
    public void eachNotificationIdPostsItsOwnText() throws Exception {
        IxtaRenMainActivity main = startMain();
        // Three schedules over two ids leave two alarms, so scheduling id 1 again replaces its
        // earlier alarm instead of adding a second one.
        main.onNotificationShowDelay(1, "t", "first", 60000);
        main.onNotificationShowDelay(2, "t", "second", 60000);
        main.onNotificationShowDelay(1, "t", "first again", 60000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending each alarm's operation delivers its broadcast directly; the idle after the
            // loop lets the receiver post the notifications.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification first = shadowOf(notifications).getNotification(1);
        // Notification 1 carries the title and the text of the latest schedule for id 1, not the
        // first one.
        assertEquals("first again", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("t", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("second", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancel removes only the given id, while clear removes every notification the app posted.
        main.CancelNotificationById(1);
        assertNull(shadowOf(notifications).getNotification(1));
        main.onNotificationClear();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void restartAndOwnUpdateStartTheGame() throws Exception {
        IxtaRenMainActivity main = startMain();
        // Restart schedules an alarm rather than starting the game directly.
        main.OnApplicationReStart();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Running the main looper up to 4999 ms must start nothing, so the restart can come only
        // from the alarm's delivery.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Sending the alarm's PendingIntent and idling makes the application context start the
        // game activity.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IxtaRenMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The system sends PACKAGE_REPLACED to the manifest's receiver.
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        // A replaced package other than this app's is ignored; only this app's own package name
        // restarts the game.
        assertNull(shadowOf(app).getNextStartedActivity());
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.ixtaren.projectg")));
        assertEquals(IxtaRenMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarPhotoIsCroppedAndSavedUnderUserAvatar() throws Exception {
        IxtaRenMainActivity main = startMain();
        File dir = new File(app.getFilesDir(), "avatar");
        // StartTakePhoto asks for a permission first, and the camera screen opens only after the
        // grant is reported.
        main.StartTakePhoto(dir.getPath());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result with no data intent is enough to go on: the crop screen is then
        // requested for the provider URI of temp/small.jpg.
        shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("content://com.ixtaren.projectg.fileprovider/temp/small.jpg", crop.intent.getDataString());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output URI is opened through its path, so it must be a plain file location; a
        // 20 by 20 JPEG is written there as the crop screen's output.
        FileOutputStream out = new FileOutputStream(cropped.getPath());
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File saved = new File(dir, "UserAvatar/image.png");
        // A canceled crop saves nothing and logs 3 under the SDK tag, even though a cropped file
        // already exists.
        shadowOf(main).callOnActivityResult(crop.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(saved.exists());
        assertTrue(ShadowLog.getLogsForTag("ZenbeNoSDKPlugin").stream().anyMatch(l -> l.msg.equals("3")));
        // An accepted crop saves the image as UserAvatar/image.png under the folder passed to
        // StartTakePhoto; decoding it gives the written width of 20.
        shadowOf(main).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(20, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void backKeyGoesToUnityAndCustomBackFlagFollowsHalf() {
        IxtaRenMainActivity main = startMain();
        // A KeyEvent with repeat count 1 is a held key repeating, so onKeyDown returns false and
        // Unity gets nothing.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
        assertNull(sent("OnAndroidDeviceBackCall"));
        // A first press, repeat count 0, is consumed and forwarded to Unity with an empty message.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("DeviceStatusMonitor:", sent("OnAndroidDeviceBackCall"));
        // 0.5 sets the custom-back flag and 0.4 clears it, so the cutoff lies above 0.4 and at or
        // below 0.5.
        main.OnCustomBackStateSet(0.5f);
        assertTrue(main.isOpenAndroidDevicesBack);
        main.OnCustomBackStateSet(0.4f);
        assertFalse(main.isOpenAndroidDevicesBack);
    }

    @Test
    public void joinQQGroupNeedsAnAppForTheLink() {
        IxtaRenMainActivity main = startMain();
        // checkActivities(true) makes a start fail when no activity resolves, so JoinQQGroup must
        // report false instead of crashing when nothing handles the link.
        shadowOf(app).checkActivities(true);
        assertFalse(main.JoinQQGroup("abc"));
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "JumpActivity");
        // Registering an activity for VIEW links with the mqqopensdkapi scheme lets the same call
        // succeed; the key appears percent-encoded as the last parameter, k=abc.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
        assertTrue(main.JoinQQGroup("abc"));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("%26k%3Dabc"));
    }

    @Test
    public void copyTextReachesTheClipboard() throws Exception {
        // The copied text must become the first item of the primary clip.
        startMain().CopyTextToClipboard("code-123");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buglyCallsRunThroughTheLibrary() {
        // The default uncaught-exception handler is saved and restored in finally, so a handler
        // the crash library may install during init does not carry into later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            IxtaRenMainActivity main = startMain();
            main.BuglyConfigInit("app-id", "channel", "1.0", "device-1");
            main.SetBuglyUserID("user-7");
            assertEquals("user-7", CrashReport.getUserId());
            // Posting an exception is only required not to throw; the user id is the one value
            // read back from the library.
            main.PosttBuglyException(4, "Error", "message", "stack");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void eazyPayReachesChannelManager() {
        IxtaRenMainActivity main = startMain();
        // ChannelManager reports through System.out, so stdout is swapped for a buffer and
        // restored in finally even if the call throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            main.StartEazyPayTask(1001, "{}");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("zhch ChannelManager StartEazyPayTask"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Built with the intent setup() makes, not through the launcher, so no splash takes part.
        ActivityController<IxtaRenMainActivity> game = Robolectric.buildActivity(IxtaRenMainActivity.class).setup();
        UniWebViewDialog webDialog = new UniWebViewDialog(game.get());
        webDialog.show();
        // A showing web view dialog is hidden on pause and is still hidden right after resume; it
        // returns only after about 200 ms of main-looper time.
        game.pause();
        assertFalse(webDialog.isShowing());
        game.resume();
        assertFalse(webDialog.isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(webDialog.isShowing());

        // A new VIEW intent is passed on as a started service with the RECEIVE action, keeping its
        // extras and its data URI.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://push")).putExtra("msg", "hi"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.RECEIVE", service.getAction());
        assertEquals("hi", service.getStringExtra("msg"));
        assertEquals("app://push", service.getDataString());

        // Destroy must clear the process-wide proxy properties, as TaiyouProxyManager.clearProxy
        // does.
        System.setProperty("http.proxyHost", "127.0.0.1");
        game.destroy();
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void webPageLoadsAndItsButtonsAct() {
        IxtaRenMainActivity main = startMain();
        // openUrlWithParam starts GWebActivity for a result; the test builds that activity from
        // the recorded intent to drive its page.
        GWebManager.openUrlWithParam(main, "https://example.com/a", "token=1");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        GWebActivity web = Robolectric.buildActivity(GWebActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.gWebBase)).getChildAt(0);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("https://example.com/a", shadowPage.getLastLoadedUrl());
        // A page opened with parameters exposes the NativeClient JavaScript interface; the page
        // opened with openUrl alone, below, does not.
        assertTrue(shadowPage.getJavascriptInterface("NativeClient") != null);
        // Back goes back only when the page can; forward does nothing here because the shadow page
        // reports no forward history.
        shadowPage.setCanGoBack(true);
        web.findViewById(R.id.backBtn).performClick();
        assertEquals(1, shadowPage.getGoBackInvocations());
        web.findViewById(R.id.refreshBtn).performClick();
        assertEquals(1, shadowPage.getReloadInvocations());
        web.findViewById(R.id.frontBtn).performClick();
        assertEquals(0, shadowPage.getGoForwardInvocations());
        // Close finishes the web activity.
        web.findViewById(R.id.closeBtn).performClick();
        assertTrue(web.isFinishing());

        GWebManager.openUrl(main, "https://example.com/b");
        web = Robolectric.buildActivity(GWebActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        page = (WebView) ((ViewGroup) web.findViewById(R.id.gWebBase)).getChildAt(0);
        assertNull(shadowOf(page).getJavascriptInterface("NativeClient"));
    }
}
