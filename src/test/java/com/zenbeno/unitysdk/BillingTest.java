/*
 * Drives the SDK's in-app purchase flow through IxtaRenMainActivity against StandInBillingStore,
 * which is registered as the store app and bound as its billing service. A purchase runs partly
 * off the main thread: purcharse leads to the store's purchase screen as an IntentSender request,
 * the test answers it with callOnActivityResult, and the outcome reaches Unity on the Shop object
 * as IAPSuccess or IAPFailed. Tests that use a store install it before startShop calls
 * purcharseInit. Purchases are signed with a fresh RSA key, and the public key handed to purcharse
 * decides whether verification passes.
 */
package com.zenbeno.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingStore;
import com.ixtaren.projectg.AppTestBase;
import com.ixtaren.projectg.IxtaRenMainActivity;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.iab.Security;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

public class BillingTest extends AppTestBase {
    private IxtaRenMainActivity main;
    private SDKProxyHelper sdk;

    /**
     * A new 1024-bit RSA pair on each call; the store signs purchases with the private half.
     */
    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * The public key's standard X.509 encoding as Base64 on one line, the form purcharse and
     * Security.verifyPurchase take.
     */
    private static String publicKeyOf(KeyPair keys) {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private void startShop() {
        main = startMain();
        sdk = SDKProxyHelper.instance();
        // Shop is the object that later receives results, which is why every sent() read here
        // starts with the Shop: prefix.
        sdk.purcharseInit("", "Shop");
    }

    /** Puts the store app and its billing service on the device, as a phone with Google Play has them. */
    private StandInBillingStore installStore(KeyPair keys) throws Exception {
        StandInBillingStore store = new StandInBillingStore(app, keys.getPrivate());
        store.addProduct("gem", "Gem", "A gem", "$1.99", 1990000, "USD");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "Market";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), market);
        // Binding the billing action in the store package is routed to the store object, so the
        // SDK's service calls reach it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** Buys gem and waits for the store's purchase screen; returns its request. */
    private ShadowActivity.IntentSenderRequest purchaseScreen(String publicKey) throws Exception {
        // The previous request is captured first, because the purchase runs on a worker and the
        // new request is told apart only by object identity.
        ShadowActivity.IntentSenderRequest before = shadowOf(main).getLastIntentSenderRequest();
        sdk.purcharse("gem", publicKey);
        // idleUntil gives up after 500 rounds of about 10 ms; if no screen appears, the later
        // asserts fail instead of the test hanging.
        idleUntil(() -> shadowOf(main).getLastIntentSenderRequest() != before);
        return shadowOf(main).getLastIntentSenderRequest();
    }

    private JSONObject result(String method) throws Exception {
        idleUntil(() -> sent(method) != null);
        // After the message arrives, one more idle runs work still queued on the main thread
        // before the processing flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sdk.purchaseIsProcessing());
        // sent() returns object:message, so the Shop: prefix is cut off to leave the JSON body.
        return new JSONObject(sent(method).substring("Shop:".length()));
    }

    @Test
    public void paidVerifiedPurchaseSucceedsAfterConsume() throws Exception {
        KeyPair keys = newKeys();
        StandInBillingStore store = installStore(keys);
        startShop();
        ShadowActivity.IntentSenderRequest screen = purchaseScreen(publicKeyOf(keys));
        assertEquals(10001, screen.requestCode);
        shadowOf(main).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, store.pay("gem"));
        JSONObject success = result("IAPSuccess");
        assertEquals("gem", success.getString("productID"));
        // The success message carries the signed data and its signature, which verify against the
        // same public key.
        assertTrue(Security.verifyPurchase(publicKeyOf(keys), success.getString("googlePlaySignatureData"),
                success.getString("googlePlaySignature")));
        // Success comes only after the item is consumed, so the store no longer owns it.
        assertFalse(store.owns("gem"));
    }

    @Test
    public void noStoreOrNoInitFails() throws Exception {
        main = startMain();
        sdk = SDKProxyHelper.instance();
        // Before purcharseInit, purchases and metadata queries send nothing to Unity at all.
        sdk.purcharse("gem", "key");
        sdk.getProductMetadata("[\"gem\"]", "key");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        sdk.purcharseInit("", "Shop");
        sdk.purcharse("gem", "key");
        // After init but with no store installed, buying fails with E803.
        assertEquals("E803", result("IAPFailed").getString("errorCode"));
        sdk.getProductMetadata("[\"gem\"]", "key");
        assertTrue(sent("GetProductMetadataResponse").startsWith("Shop:error:query sku details failed"));
        // Product ids that are not JSON are reported as an error string rather than thrown.
        sdk.getProductMetadata("not json", "key");
        assertEquals("Shop:error:productIds to json failed", sent("GetProductMetadataResponse"));
    }

    @Test
    public void unpaidOrBadlySignedPurchasesFailAndOwnedItemIsDelivered() throws Exception {
        KeyPair keys = newKeys();
        StandInBillingStore store = installStore(keys);
        startShop();
        ShadowActivity.IntentSenderRequest screen = purchaseScreen(publicKeyOf(keys));
        shadowOf(main).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        // A canceled purchase screen gives E807.
        assertEquals("E807", result("IAPFailed").getString("errorCode"));

        // Verifying with a key other than the signing one gives E808 and leaves the paid item
        // unconsumed.
        screen = purchaseScreen(publicKeyOf(newKeys()));
        shadowOf(main).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, store.pay("gem"));
        assertEquals("E808", result("IAPFailed").getString("errorCode"));
        assertTrue(store.owns("gem"));

        // Buying an item the store already owns, with the right key, consumes and delivers it
        // without the test answering any purchase screen.
        sdk.purcharse("gem", publicKeyOf(keys));
        idleUntil(() -> !store.owns("gem"));
        assertEquals("gem", result("IAPSuccess").getString("productID"));
        // verifyPurchase returns false for an unusable key rather than throwing.
        assertFalse(Security.verifyPurchase("not a key", "{}", "c2ln"));
    }

    @Test
    public void productMetadataComesFromTheStore() throws Exception {
        installStore(newKeys());
        startShop();
        // Unknown ids are left out, so only gem is in the response, keyed by its id, with the
        // store's title, description, currency and display price.
        sdk.getProductMetadata("[\"gem\", \"unknown\"]", "key");
        idleUntil(() -> sent("GetProductMetadataResponse") != null);
        JSONObject products = new JSONObject(sent("GetProductMetadataResponse").substring("Shop:".length()));
        assertEquals(1, products.length());
        JSONObject gem = products.getJSONObject("gem");
        assertEquals("Gem", gem.getString("localizedTitle"));
        assertEquals("A gem", gem.getString("localizedDescription"));
        assertEquals("USD", gem.getString("isoCurrencyCode"));
        assertEquals("1", gem.getString("localizedPrice"));
        assertEquals("$1.99", gem.getString("localizedPriceAndSymbol"));
    }

    @Test
    public void billingCheckReportsTheLibrarysAnswer() {
        startMain();
        // With no store installed, the check reports the library's own unavailable message on
        // CheckPLAYFailed and never sends CheckPLAYSuccess.
        SDKProxyHelper.instance().checkGooglePlayBilling("Shop");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shop:Billing service unavailable on device.", sent("CheckPLAYFailed"));
        assertNull(sent("CheckPLAYSuccess"));
    }
}
