/*
 * Calls SDKProxyHelper the way Unity does while IxtaRenMainActivity runs, and checks the screens,
 * views and dialogs that open and the messages that come back. Static init methods name the Unity
 * object that will receive a feature's results or load its data, so they are called before the
 * instance method that uses them. Screens opened as separate activities, such as the banner and
 * permission screens, are built from the intent the main activity recorded and then driven by
 * clicks, keys or permission results.
 */
package com.zenbeno.unitysdk;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixtaren.projectg.AppTestBase;
import com.ixtaren.projectg.IxtaRenMainActivity;
import com.onevcat.uniwebview.AndroidPlugin;
import com.zenbeno.unitysdk.activity.BannerActivity;
import com.zenbeno.unitysdk.activity.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SdkBridgeTest extends AppTestBase {

    @Test
    public void bannersShowOneByOneThenCallBack() {
        IxtaRenMainActivity main = startMain();
        SDKProxyHelper sdk = SDKProxyHelper.instance();
        // With no banners loaded yet, startBanner reports finished at once and opens nothing.
        SDKProxyHelper.initBannerAndMenuObject("BannerMenu", "g1", false);
        sdk.startBanner();
        assertEquals("BannerMenu:", sent("OnBannerFinished"));
        // Cleared so the later null check sees only messages from the banner screen.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        // With two URLs, the screen's web view at child 0 shows the first; each click on child 1
        // moves on, and the click after the last reports finished and closes the screen.
        SDKProxyHelper.initBanner("[\"https://a.test/1\", \"https://a.test/2\"]");
        sdk.startBanner();
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) layout.getChildAt(0);
        assertEquals("https://a.test/1", shadowOf(page).getLastLoadedUrl());
        layout.getChildAt(1).performClick();
        assertEquals("https://a.test/2", shadowOf(page).getLastLoadedUrl());
        assertNull(sent("OnBannerFinished"));
        layout.getChildAt(1).performClick();
        assertEquals("BannerMenu:", sent("OnBannerFinished"));
        assertTrue(banner.isFinishing());

        com.unity3d.player.UnityPlayer.sentMessages.clear();
        sdk.startBanner();
        banner = Robolectric.buildActivity(BannerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Back as a down then up pair must end the banners with exactly one finished message, not
        // one per event.
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        banner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, com.unity3d.player.UnityPlayer.sentMessages.size());
        assertEquals("BannerMenu:", sent("OnBannerFinished"));
        assertTrue(banner.isFinishing());

        // After reset there is nothing left to show.
        sdk.resetBannerAndMenu();
        assertFalse(BannerActivity.shouldShow());
    }

    @Test
    public void floatingMenuShowsMovesAndOpensPages() {
        IxtaRenMainActivity main = startMain();
        SDKProxyHelper sdk = SDKProxyHelper.instance();
        SDKProxyHelper.initMenu("[{\"title\": \"News\", \"url\": \"https://a.test/News\"}, {\"title\": \"Broken\"},"
                + " {\"title\": \"Events\", \"url\": \"https://a.test/Events\"}]");
        sdk.toggleMenu(true);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The floating button is the last view added to the activity's content frame.
        View button = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(items).getItems()[0].toString());
        for (int i = 0; i < shadowOf(items).getItems().length; i++) {
            shadowOf(items).clickOnItem(i);
            assertEquals("https://a.test/" + shadowOf(items).getItems()[i],
                    shadowOf(main).getNextStartedActivity().getStringExtra("gweb_open_url"));
        }

        // With these arguments the button sits top right, its top margin is 0.5 of the screen
        // height, so 1920 pixels gives 960, and its alpha is 0.8.
        sdk.toggleMenuSetPosition(true, true, 0.5f, 0.8f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(main.getResources().getDisplayMetrics().heightPixels / 2, params.topMargin);
        assertEquals(0.8f, button.getAlpha(), 0.001f);
        sdk.toggleMenu(false);
        assertEquals(View.GONE, button.getVisibility());
        // Reset removes the button from the layout rather than only hiding it.
        sdk.resetBannerAndMenu();
        assertNull(button.getParent());
    }

    @Test
    public void accountScreenShotIsSavedAndReported() {
        startMain();
        SDKProxyHelper.initCaptureObject("Capture");
        // The three text lines are drawn into an image saved as a PNG 720 pixels wide, and Unity
        // gets its path on CaptureSuccess.
        SDKProxyHelper.startScreenShot("game: 1", "user: 2", "password: 3");
        String path = sent("CaptureSuccess").substring("Capture:".length());
        assertTrue(path.endsWith(".png") && new File(path).length() > 0);
        assertEquals(720, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void permissionIsCheckedAndAskedFor() {
        IxtaRenMainActivity main = startMain();
        SDKProxyHelper sdk = SDKProxyHelper.instance();
        // hasPermission gives 2 while the permission is missing and 0 once it is granted.
        assertEquals(2, sdk.hasPermission(CAMERA));
        SDKProxyHelper.initPermissionObject("Perm");
        for (int result : new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}) {
            // Each ask opens PermissionActivity, which requests the permission, reports 0 on grant
            // or 2 on denial to Perm, and then finishes.
            sdk.askPermission(CAMERA);
            PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            assertEquals(CAMERA, request.requestedPermissions[0]);
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
            assertEquals(result == PERMISSION_GRANTED ? "Perm:0" : "Perm:2", sent("OnPermissionResult"));
            assertTrue(asking.isFinishing());
        }
        shadowOf(app).grantPermissions(CAMERA);
        assertEquals(0, sdk.hasPermission(CAMERA));
    }

    @Test
    public void progressDialogIsTitledFromTheLanguageTexts() {
        startMain();
        SDKProxyHelper sdk = SDKProxyHelper.instance();
        SDKProxyHelper.setLang("{\"message\": {\"map\": {\"loading\": \"Loading...\"}}}");
        // Invalid JSON in the second setLang leaves the texts loaded by the first one in place.
        SDKProxyHelper.setLang("not json");
        sdk.showProgressDialog("loading");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Loading...", shadowOf(dialog).getTitle().toString());
        // Showing again reuses the same dialog and only retitles it; an id with no loaded text is
        // shown as the id itself.
        sdk.showProgressDialog("saving");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("saving", shadowOf(dialog).getTitle().toString());
        sdk.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedFileOrPhotoGoesToTheUploadCallbacksOnce() {
        IxtaRenMainActivity main = startMain();
        final Object[] received = new Object[2];
        Intent picked = new Intent().setData(Uri.parse("content://media/1"));
        // The cases are a picked file's data URI, a camera photo path when there is no data
        // intent, and a cancel, which gives null.
        Object[][] cases = {{Activity.RESULT_OK, picked, null, "content://media/1"},
                {Activity.RESULT_OK, null, "file:///photo.jpg", "file:///photo.jpg"},
                {Activity.RESULT_CANCELED, null, "file:///photo.jpg", null}};
        for (Object[] c : cases) {
            AndroidPlugin._cameraPhotoPath = (String) c[2];
            AndroidPlugin._uploadCallback = uris -> received[0] = uris == null ? null : uris[0].toString();
            AndroidPlugin._uploadMessages = uri -> received[1] = uri == null ? null : uri.toString();
            // Under request code 19238467 both callbacks get the same value, and all three fields
            // are then cleared, so each callback runs once.
            shadowOf(main).callOnActivityResult(19238467, (Integer) c[0], (Intent) c[1]);
            assertEquals(c[3], received[0]);
            assertEquals(c[3], received[1]);
            assertNull(AndroidPlugin._uploadCallback);
            assertNull(AndroidPlugin._uploadMessages);
            assertNull(AndroidPlugin._cameraPhotoPath);
        }
    }

    @Test
    public void shareAndSignInResultsReachUnity() {
        IxtaRenMainActivity main = startMain();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi");
        // Request 10002 with result code 10003 starts the returned share intent as it is and
        // reports 0 on OnSocialWorkerResult.
        shadowOf(main).callOnActivityResult(10002, 10003, share);
        assertSame(share, shadowOf(main).getNextStartedActivity());
        assertEquals("SocialWorker:0", sent("OnSocialWorkerResult"));
        // Request 10004 goes to GooglePlayGamesSignIn, where RESULT_OK gives 0.
        shadowOf(main).callOnActivityResult(10004, Activity.RESULT_OK, new Intent());
        assertEquals("SocialWorker:0", sent("OnGooglePlayGamesSignInResult"));
    }
}
