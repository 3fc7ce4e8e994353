/*
 * Wraps the store's billing service interface behind one-operation-at-a-time state. startSetup
 * must succeed before any other call, because the query, consume and purchase calls use mService
 * directly. flagStartAsync claims mAsyncInProgress for a query, consume or purchase, and
 * flagEndAsync releases it. A purchase keeps the flag from launchPurchaseFlow until
 * handleActivityResult, which matches mRequestCode and calls mPurchaseListener.
 * disposeWhenFinished unbinds at once, or defers the unbinding to flagEndAsync when an operation
 * is running.
 */
package com.zenbeno.unitysdk.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play store's in-app billing service (version 3) for one-time products.
 * Setup binds the service; the async calls run on a worker thread, and every listener is called
 * on the main thread. Signatures are not checked here: the caller verifies each purchase with
 * Security.
 */
public class IabHelper {
    /**
     * The service's own codes are 0 and up; the helper's codes are negative so the two never
     * clash.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Each entry is "code:text"; getResponseDesc finds an entry by its code prefix.
     */
    private static final String[] RESPONSE_DESCS = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned",
            "8:Item not owned", "-1001:Remote exception", "-1002:Bad response received", "-1004:Send intent failed",
            "-1005:User cancelled", "-1006:Unknown purchase response"};

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * The application context, so the service binding does not hold on to an activity.
     */
    Context mContext;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or disposal.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Worker threads post their listener calls through this main-looper handler.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    boolean mDisposed = false;
    /**
     * Set when disposal is requested while an operation runs; flagEndAsync then completes the
     * disposal.
     */
    boolean mDisposeAfterAsync = false;
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * The request code of the purchase flow now open. handleActivityResult accepts a result only
     * when its code matches this one and mPurchaseListener is set.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * base64PublicKey is the game's key; purchases are verified with it by the caller.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept; the key is not stored.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after disposal is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Checks that API version 3 supports inapp items for this package. Any
                    // non-zero code is passed to the listener as a failure.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mServiceConn stays set, so disposeWhenFinished still unbinds after a disconnect.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store's package makes the bind reach only that app's
        // service.
        serviceIntent.setPackage("com.android.vending");
        // When no service answers the intent, or bindService returns false, the listener is told
        // at once with code 3, and mServiceConn stays null.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            mServiceConn = connection;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Queries owned purchases only; no product details are fetched.
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Owned purchases, and with querySkuDetails the details of moreItemSkus. The game sells no
     * subscriptions, so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // When another operation holds the flag, this throws before any thread starts, and the
        // listener is never called for the rejected call.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory);
                    // Details are fetched only after the purchase query succeeds. Otherwise the
                    // purchase query's error code becomes the result.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, moreItemSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared on the main thread just before the listener runs, so
                        // the listener may start the next operation. After disposal the flag is
                        // still cleared, but the listener is skipped.
                        flagEndAsync();
                        if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // A null token asks for the first page. Each response may carry a continuation token for
        // the next page.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            // A bundle without RESPONSE_CODE counts as OK.
            int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseData.size(); i++) {
                Purchase purchase = new Purchase(purchaseData.get(i), signatures.get(i));
                // Keyed by SKU, so a later purchase with the same SKU replaces the earlier one.
                inventory.mPurchaseMap.put(purchase.mSku, purchase);
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        // A null or empty list counts as success: no remote call is made and no details are added.
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        // The bundle takes only an ArrayList, so the list is copied into one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails(json);
            inventory.mSkuMap.put(skuDetails.getSku(), skuDetails);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The purchase token identifies what to consume. Once consumed, the product
                    // can be bought again.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.mSku);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.mSku);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for result with requestCode; the activity hands that
     * result to handleActivityResult, which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // The flag stays set while the store screen is open. handleActivityResult clears it when
        // the screen returns; a failure clears it below.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // The developer payload is passed as an empty string.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the screen starts so that handleActivityResult can recognise the
                // result.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On any failure the flag is released and the listener is called at once, on the caller's
        // thread, with a null purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Returns false when the result is not the purchase screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unrelated result, or a result that arrives after the listener was cleared, leaves all
        // state unchanged.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a second delivery of the same result
        // returns false.
        mPurchaseListener = null;
        flagEndAsync();
        // Missing data becomes a bad response. For example, RESULT_OK with null data gives -1002
        // and ends in "Problem purchasing item". Data without RESPONSE_CODE counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        IabResult result;
        Purchase purchase = null;
        // Only RESULT_OK with response 0 builds a Purchase. RESULT_OK with another code reports
        // that code, a cancel becomes -1005, and any other result code becomes -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Synchronized like the flag methods, so the in-progress check cannot interleave with an
     * operation starting or ending.
     */
    public synchronized void disposeWhenFinished() {
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
            return;
        }
        // Unbinds only when setup bound the service. After this, mDisposed makes late connections
        // and posted results skip their listeners.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mPurchaseListener = null;
    }

    /**
     * The flag is not tied to a thread, so a second start from any thread throws, and the message
     * names both operations.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncInProgress = false;
        // mAsyncInProgress is already false here, so the deferred disposal goes ahead. Entering
        // the synchronized method again on the same thread does not block.
        if (mDisposeAfterAsync) disposeWhenFinished();
    }

    /**
     * Matches the code plus a colon. For example, -1005 finds "-1005:User cancelled", while 12
     * matches nothing and gives "12:Unknown".
     */
    static String getResponseDesc(int code) {
        for (String desc : RESPONSE_DESCS) {
            if (desc.startsWith(code + ":")) return desc;
        }
        return code + ":Unknown";
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
