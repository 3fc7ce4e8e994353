/*
 * Bridges a Unity game to native Android features: Google Play in-app purchases, product price
 * lookup, a billing availability check, banners, the floating menu, screenshots, permissions,
 * language setup, push-intent forwarding and a progress dialog. Unity calls the public methods,
 * and the work is posted to the UI thread through runSafelyOnUiThread. Results go back through
 * UnityPlayer.UnitySendMessage to the game object names stored by the init methods. A purchase
 * runs purcharseInit, then purcharse, then setup, an inventory query, the purchase flow, signature
 * checks and consumption. The host activity must forward its lifecycle and onActivityResult calls
 * here, and onCreate must come before the other lifecycle methods.
 */
package com.zenbeno.unitysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zenbeno.unitysdk.activity.BannerActivity;
import com.zenbeno.unitysdk.activity.PermissionActivity;
import com.zenbeno.unitysdk.common.AppStatusManager;
import com.zenbeno.unitysdk.common.ScreenShot;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.iab.IabHelper;
import com.zenbeno.unitysdk.iab.IabResult;
import com.zenbeno.unitysdk.iab.Inventory;
import com.zenbeno.unitysdk.iab.Purchase;
import com.zenbeno.unitysdk.iab.Security;
import com.zenbeno.unitysdk.iab.SkuDetails;
import com.zenbeno.unitysdk.menu.MenuWrapper;
import com.zenbeno.unitysdk.share.ShareDefine;
import com.zenbeno.unitysdk.ui.GtProgressDialog;
import com.zenbeno.unitysdk.utils.ActivityUtil;
import com.zenbeno.unitysdk.utils.GooglePlayGamesSignIn;
import com.zenbeno.unitysdk.utils.TaiyouProxyManager;
import com.zenbeno.unitysdk.utils.Trace;
import com.google.firebase.messaging.MessageForwardingService;
import com.onevcat.uniwebview.AndroidPlugin;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKProxyHelper {

    /**
     * Shared by the purchase flow and getProductMetadata, and each of them replaces it with a new
     * helper. It is disposed and set to null on failures, so every callback checks it for null
     * before use.
     */
    private IabHelper iabHelper;

    /**
     * Set only by purcharseInit. purcharse and getProductMetadata return silently until it is
     * true.
     */
    private boolean isUseNativeIAP = false;

    /**
     * Static, so its value is shared by every SDKProxyHelper instance. purcharse sets it, and
     * every notifyUnityIAPResult call clears it.
     */
    private static boolean isPurchaseProcessing = false;//true:處理中

    private static SDKProxyHelper INSTANCE;

    /**
     * Unity object names and game settings, set by the static init methods and read elsewhere.
     * startBanner reads SDK_BANNER_MENU_OBJ for its callback, so initBannerAndMenuObject should
     * run first.
     */
    public static String SDK_BANNER_MENU_OBJ = "";
    public static String SDK_CAPTURE_OBJ = "";
    public static String SDK_PERMISSION_OBJ = "";
    public static String SDK_GAME_CODE = "";
    public static boolean SDK_USE_GAME_DOMAIN_NAME = false;

    /**
     * Builds the instance lazily on the first call and returns that same object on later calls.
     */
    public static SDKProxyHelper instance() {
        if (null == INSTANCE) {
            INSTANCE = new SDKProxyHelper();
        }
        return INSTANCE;
    }

    /**
     * Receiver of every UnitySendMessage result from purchases, metadata and the billing check,
     * set by purcharseInit or checkGooglePlayBilling.
     */
    private String unityObjectName;
    /**
     * Key passed to each new IabHelper and to Security.verifyPurchase. purcharse and
     * getProductMetadata overwrite it.
     */
    private String publicKey = "";
    /**
     * Item of the current purchase. The inventory listener looks it up, and notifyUnityIAPResult
     * echoes it in every result.
     */
    private String productID;

    private GtProgressDialog progressDialog = null;

    private UnityPlayer mUnityPlayer = null;

    private static final String PROXY_HOST = "203.0.113.10";
    private static final int PROXY_PORT = 3128;

    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult, so that only this result
     * reaches iabHelper.handleActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    public SDKProxyHelper() {

    }

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Keeps the UnityPlayer for onNotifyUnityWindowFocusChanged and creates the CookieSyncManager
     * that onPause and onResume later fetch.
     */
    public void onCreate(UnityPlayer unity) {
        Log.d("ZenbeNoSDKPlugin", "onCreate Start");
        AppStatusManager.getInstance().setAppStatus(2);
        mUnityPlayer = unity;
        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();

        String className = UnityPlayer.currentActivity.getClass().getName();
        Log.d("ZenbeNoSDKPlugin", "onCreate get class name" + className);
        try {
            // CookieSyncManager.getInstance throws unless createInstance has run, which is why
            // onCreate must precede onPause and onResume.
            CookieSyncManager.createInstance(getActivity());
            Trace.debug("ZenbeNoSDKPlugin", "start OK");

            String actionName = ActivityUtil.getExtraString(extras, "action");
            // The action extra is only compared and logged. No other behaviour depends on it, and
            // any exception here is caught and logged below.
            if (actionName.compareTo("googleBilling") != 0) {
                Trace.debug("ZenbeNoSDKPlugin", "ActivityUtil.getExtraString after  donothing");
            }

            Trace.debug("ZenbeNoSDKPlugin", "create OK");
        } catch (Exception e) {
            Trace.debug("ZenbeNoSDKPlugin", e.getMessage());
        }
    }

    /**
     * Clears the proxy setting held by TaiyouProxyManager when the activity is destroyed.
     */
    public void onDestroy() {
        TaiyouProxyManager.clearProxy();
    }

    /**
     * Sends every showing web view dialog to the background and pauses cookie syncing while the
     * activity is paused.
     */
    public void onPause() {
        Log.d("ZenbeNoSDKPlugin", "onPause");
        ShowAllWebViewDialogs(false);
        CookieSyncManager manager = CookieSyncManager.getInstance();
        if (manager != null) {
            manager.stopSync();
        }
    }

    public void onResume() {
        Log.d("ZenbeNoSDKPlugin", "onResume");
        // Dialogs are first kept in the background and brought forward 200 ms later. The Handler
        // binds to the calling thread's Looper, so this must run on a thread that has one, such as
        // the main thread.
        ShowAllWebViewDialogs(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowAllWebViewDialogs(true);
            }
        }, 200);

        CookieSyncManager manager = CookieSyncManager.getInstance();
        if (manager != null) {
            manager.startSync();
        }
    }

    /**
     * Sends each activity result to its owner by request code. Codes that match no branch are
     * ignored after logging.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ZenbeNoSDKPlugin", "onActivityResult");
        Log.d("ZenbeNoSDKPlugin", Integer.toString(requestCode));
        if (requestCode == RC_REQUEST) {
            // The helper may already have been disposed after a failure, and then the purchase
            // result is dropped.
            if (iabHelper == null) {
                return;
            }
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 19238467) {
            Uri[] results = null;
            Uri singleResult = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (AndroidPlugin._cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(AndroidPlugin._cameraPhotoPath)};
                        singleResult = Uri.parse(AndroidPlugin._cameraPhotoPath);
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                        singleResult = Uri.parse(dataString);
                    }
                }
            }
            // Each callback is fired once and then cleared so it cannot be answered twice. The
            // camera path is reset in every case, ready for the next pick.
            if (AndroidPlugin._uploadCallback != null) {
                AndroidPlugin._uploadCallback.onReceiveValue(results);
                AndroidPlugin._uploadCallback = null;
            }
            if (AndroidPlugin._uploadMessages != null) {
                AndroidPlugin._uploadMessages.onReceiveValue(singleResult);
                AndroidPlugin._uploadMessages = null;
            }
            AndroidPlugin._cameraPhotoPath = null;
        }else if (requestCode == 10002) {
            // Only result code 10003 counts: the returned intent is started and Unity is told "0".
            // Other result codes for 10002 do nothing.
            if(resultCode == 10003){
                Log.d("ZenbeNoSDKPlugin", "share result on Main: ");
                UnityPlayer.currentActivity.startActivity(data);
                UnityPlayer.UnitySendMessage(ShareDefine.UNITY_SEND_GAMEOBJECT,"OnSocialWorkerResult","0");
            }
        }else if (requestCode == 10004) {
            GooglePlayGamesSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Walks the dialogs that UniWebViewManager reports as showing and moves each to the foreground
     * when show is true, or to the background otherwise.
     */
    protected void ShowAllWebViewDialogs(boolean show) {
        ArrayList<UniWebViewDialog> list = UniWebViewManager.Instance().getShowingWebViewDialogs();
        Trace.debug("ZenbeNoSDKPlugin", "size is" + list.size());
        for (UniWebViewDialog dialog : list) {
            if (show) {
                Log.d("ZenbeNoSDKPlugin", dialog + "goForeGround");
                dialog.goForeGround();
            } else {
                Log.d("ZenbeNoSDKPlugin", dialog + "goBackGround");
                dialog.goBackGround();
            }
        }
    }

    /**
     * Posts the runnable to the UI thread and logs any exception it throws there, so the exception
     * does not propagate on the UI thread. Exceptions raised later in asynchronous callbacks it
     * starts are not covered.
     */
    protected static void runSafelyOnUiThread(final Runnable runnable) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Exception ex) {
                    Log.d("ZenbeNoSDKPlugin", "IAP should run on UI thread: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Must come before purcharse and getProductMetadata, because it turns on isUseNativeIAP and
     * sets the Unity receiver. The productId argument is not stored.
     */
    public void purcharseInit(String productId, final String unityGameObject) {
        unityObjectName = unityGameObject;
        isUseNativeIAP = true;
        Log.d("ZenbeNoSDKPlugin", "SDKProxy, Unity GameObj=" + unityGameObject);
    }

    /**
     * Marks a purchase as in progress, keeps the item and key, and starts setup. The outcome
     * reaches Unity later as IAPSuccess or IAPFailed.
     */
    public void purcharse(String productId, String pkey) {
        if (!isUseNativeIAP)
            return;

        isPurchaseProcessing = true;
        productID = productId;
        publicKey = pkey;

        Trace.debug("ZenbeNoSDKPlugin", "purcharse begin...");

        googleIABInit();
    }

    /**
     * Opens a temporary BillingClient only to test whether billing connects, reports
     * CheckPLAYSuccess or CheckPLAYFailed, and ends the connection in either callback. The
     * purchase listener is empty because this client never buys anything.
     */
    public void checkGooglePlayBilling(final String gameObj) {
        unityObjectName = gameObj;
        Log.d("ZenbeNoSDKPlugin", "SDKProxy, Unity GameObj=" + gameObj);
        final BillingClient checkIAPservice = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> list) {
                    }
                }).build();
        checkIAPservice.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("ZenbeNoSDKPlugin", "onBillingSetupFinished: code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    UnityPlayer.UnitySendMessage(unityObjectName, "CheckPLAYSuccess", "success");
                }else {
                    UnityPlayer.UnitySendMessage(unityObjectName, "CheckPLAYFailed",billingResult.getDebugMessage());
                }
                checkIAPservice.endConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("ZenbeNoSDKPlugin", "onBillingServiceDisconnected");
                UnityPlayer.UnitySendMessage(unityObjectName, "CheckPLAYFailed", "onBillingServiceDisconnected");
                checkIAPservice.endConnection();
            }
        });
    }


    public boolean purchaseIsProcessing() {
        return isPurchaseProcessing;
    }

    private static void setPurchaseProcessFinished() {
        isPurchaseProcessing = false;
    }

    /**
     * Asks the package manager for activities that can view a market search URI. One or more
     * matches counts as the store being installed.
     */
    private boolean haveGoogleMarketClient() {
        Intent marketIntent = new Intent();
        marketIntent.setAction(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://search?q=foo"));

        int listCount = getActivity().getPackageManager().queryIntentActivities(marketIntent, 0).size();
        if (listCount > 0)
            return true;
        else
            return false;
    }

    /**
     * Runs on the UI thread: checks for the store, builds a new IabHelper and starts setup. On
     * success it queries owned purchases with mGotInventoryListener, and every failure reports to
     * Unity with an error code.
     */
    private void googleIABInit() {

        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (haveGoogleMarketClient() == false) {
                    notifyUnityIAPResult(null, false, "E803", "google play service not support"
                            + ",error : Google Market Not Installed");
                    return;
                }
                iabHelper = new IabHelper(getActivity(), publicKey);
                Trace.debug("ZenbeNoSDKPlugin", "iabHelper . init OK");
                if (TaiyouSetting.isTestMode())
                    iabHelper.enableDebugLogging(true);

                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            Trace.debug("ZenbeNoSDKPlugin", "IAB Setup failed.");
                            notifyUnityIAPResult(null, false, "E803",
                                    "google play service not support"
                                            + ",error : Google Market Not Installed");
                            return;
                        }
                        // The helper can be disposed and nulled by another callback before setup
                        // reports back, so it is checked again here.
                        if (iabHelper == null) {
                            Trace.debug("ZenbeNoSDKPlugin", "IAB Setup failed. iab null");
                            notifyUnityIAPResult(null, false, "E803",
                                    "google play service init fail"
                                            + ",error : Google Market Not Installed");
                            return;
                        }

                        Trace.debug("ZenbeNoSDKPlugin", "IAB Setup successful. Querying inventory.");
                        try {
                            iabHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            notifyUnityIAPResult(null, false, "E801",
                                    "iab other error"
                                            + " :" + result.getMessage());
                        }
                    }
                });

            }
        });


    }

    /**
     * Consumes the purchase on the UI thread, and mConsumeFinishedListener reports the outcome. It
     * throws IabAsyncInProgressException, reported as E801, when another async IAB operation is
     * still running.
     */
    private void googleIABConsume(final Purchase purchase) {

        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // Consume the purchase to get it out of the inventory.
                try {
                    iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    notifyUnityIAPResult(purchase, false, "E801", "iab other error");
                }
            }
        });
    }

    /**
     * Query google play inventory to check if any purchased items not being
     * consumed.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // A purchase of productID that is still owned is verified, reported as a success and then
        // consumed. Otherwise a new purchase flow is launched with RC_REQUEST, and its result
        // comes back through onActivityResult to mPurchaseFinishedListener.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Trace.debug("ZenbeNoSDKPlugin", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // On failure the helper is disposed and nulled, so the next purcharse call starts
                // from a fresh setup.
                notifyUnityIAPResult(null, false, "E804",
                        "Query inventory failed"
                                + " error :" + result.getMessage());
                if (iabHelper != null) {
                    iabHelper.disposeWhenFinished();
                    iabHelper = null;
                }
                return;
            }
            Trace.debug("ZenbeNoSDKPlugin", "Query inventory was successful.");
            // Check if any purchased item is not being successfully consumed.

            if (inventory.hasPurchase(productID)) {

                Purchase item = inventory.getPurchase(productID);
                // 簽章驗證
                if (Security.verifyPurchase(publicKey, item.getOriginalJson(),
                        item.getSignature())) {
                    Trace.debug("ZenbeNoSDKPlugin", "googleOrderid=" + " token=" + "");
                    // Unity is told of the success before consuming, and mConsumeFinishedListener
                    // reports again when consumption ends, so Unity can receive two results for
                    // this purchase.
                    notifyUnityIAPResult(item, true, null, null);
                    googleIABConsume(item);
                } else {
                    notifyUnityIAPResult(null, false, "E805",
                            "Security.verifyPurchase error");
                    if (iabHelper != null) {
                        iabHelper.disposeWhenFinished();
                        iabHelper = null;
                    }
                    return;
                }

            } else {
                Trace.debug("ZenbeNoSDKPlugin", "no purchased item...start billing");
                if (null == iabHelper)
                    return;
                try {
                    iabHelper.launchPurchaseFlow(getActivity(), productID,
                            RC_REQUEST, mPurchaseFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    notifyUnityIAPResult(null, false, "E801",
                            "iab other error"
                                    + " :" + result.getMessage());
                }
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Maps a failed purchase to an error code: E806 for response 7, E807 when the message
        // contains "-1005:" after its first character, and E801 otherwise. A successful purchase
        // is verified against publicKey before it is consumed.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Trace.debug("ZenbeNoSDKPlugin", "Purchase finished: ");

            if (result.isFailure()) {

                if (result.getResponse() == 7) {// CANCELED_BY_ITEM_ALREADY_OWNED
                    notifyUnityIAPResult(null, false, "E806",
                            "有已購買項目尚未消耗"
                                    + " :" + result.getMessage());
                } else if (result.getMessage().indexOf("-1005:") > 0) {
                    notifyUnityIAPResult(null, false, "E807",
                            "user cancel"
                                    + " :" + result.getMessage());
                } else {
                    notifyUnityIAPResult(null, false, "E801",
                            "iab other error"
                                    + " :" + result.getMessage());
                }

                if (iabHelper != null) {
                    iabHelper.disposeWhenFinished();
                    iabHelper = null;
                }
                return;
            }
            // 簽章驗證
            if (!Security.verifyPurchase(publicKey, purchase.getOriginalJson(),
                    purchase.getSignature())) {
                notifyUnityIAPResult(null, false, "E808",
                        "Security.verifyPurchase error");
                if (iabHelper != null) {
                    iabHelper.disposeWhenFinished();
                    iabHelper = null;
                }
                return;
            }

            // Success is reported only after consumption, through mConsumeFinishedListener.
            if (iabHelper == null) {
                notifyUnityIAPResult(null, false, "E801", "purchasefinish fail: iabHelper disposed");
                return;
            }

            googleIABConsume(purchase);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Final step of a purchase. A successful consume sends IAPSuccess with the purchase data,
        // and a failed one sends IAPFailed with E809 while still including that data.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                notifyUnityIAPResult(purchase, true, null, null);
            } else {
                notifyUnityIAPResult(purchase, false, "E809",
                        "consumption error" + ":" + result.getMessage());
            }
        }
    };


    /**
     * 取得產品中繼資訊，酬載
     */
    public void getProductMetadata(String productIDs, String pkey) {
        // Parses productIDs as a JSON array of strings, for example ["gem_1","gem_2"], builds a
        // new IabHelper, and queries the details of those items. Unity then receives a JSON object
        // keyed by product id through GetProductMetadataResponse. A parse failure is reported at
        // once without touching the store.
        if (!isUseNativeIAP)
            return;

        publicKey = pkey;
        final List<String> skuList = new ArrayList<>();
        try {
            JSONArray productIdArray = new JSONArray(productIDs);
            for (int i = 0; i < productIdArray.length(); i++) {
                skuList.add(productIdArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyUnityProductMetadata(false, "productIds to json failed");
            return;
        }
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (haveGoogleMarketClient() == false) {
                    notifyUnityProductMetadata(false, "query sku details failed" + ". error: "
                            + "google play service not support" + " error: "
                            + "Google Market Not Installed");
                    return;
                }
                // This assigns the shared iabHelper field, replacing any helper that a purchase
                // flow started.
                iabHelper = new IabHelper(getActivity(), publicKey);
                Trace.debug("ZenbeNoSDKPlugin", "iabHelper. init OK");
                if (TaiyouSetting.isTestMode())
                    iabHelper.enableDebugLogging(true);

                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            notifyUnityProductMetadata(false, "IAB Setup failed. " + result.getMessage());
                            return;
                        }
                        if (iabHelper == null) {
                            notifyUnityProductMetadata(false, "IAB Setup failed. iab null");
                            return;
                        }
                        Trace.debug("ZenbeNoSDKPlugin", "IAB Setup successful. Querying inventory.");
                        try {
                            iabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    Trace.debug("ZenbeNoSDKPlugin", "Query inventory finished.");
                                    if (result.isFailure()) {

                                        if (iabHelper != null) {
                                            iabHelper.disposeWhenFinished();
                                            iabHelper = null;
                                        }
                                        notifyUnityProductMetadata(false,
                                                "Query inventory failed error :" + result.getMessage());
                                        return;
                                    }
                                    Trace.debug("ZenbeNoSDKPlugin", "Query inventory was successful.");

                                    JSONObject productsJson = new JSONObject();
                                    // Products the store returns no details for are left out
                                    // instead of failing the whole reply. The first JSON error
                                    // stops the loop and sends only an error.
                                    for (String productId : skuList) {
                                        SkuDetails skuDetails = inventory.getSkuDetails(productId);
                                        if (skuDetails != null) {
                                            try {
                                                JSONObject itemDetailsJson = new JSONObject();
                                                itemDetailsJson.put("localizedTitle", skuDetails.getTitle());
                                                itemDetailsJson.put("localizedDescription", skuDetails.getDescription());
                                                itemDetailsJson.put("isoCurrencyCode", skuDetails.getPriceCurrencyCode());
                                                // Integer division drops the fraction: 1990000
                                                // micros gives "1", and 990000 micros gives "0". The
                                                // full formatted price is kept in
                                                // localizedPriceAndSymbol.
                                                itemDetailsJson.put("localizedPrice", String.valueOf(skuDetails.getPriceAmountMicros() / 1000000));
                                                itemDetailsJson.put("localizedPriceAndSymbol", skuDetails.getPrice());
                                                productsJson.put(skuDetails.getSku(), itemDetailsJson);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                notifyUnityProductMetadata(false, "skuDetails to json failed");
                                                return;
                                            }
                                        }
                                    }
                                    notifyUnityProductMetadata(true, productsJson.toString());

                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            notifyUnityProductMetadata(false, "iab other error" + " :" + e.getMessage());
                        }
                    }
                });

            }
        });
    }

    /**
     * Success sends the content unchanged. Failure sends it prefixed with "error:", so Unity can
     * tell the two apart on the same method name.
     */
    private void notifyUnityProductMetadata(boolean success, String content) {


        if (success) {
            UnityPlayer.UnitySendMessage(unityObjectName, "GetProductMetadataResponse", content);
        } else {
            String strErr = "error:" + content;
            Trace.debug("ZenbeNoSDKPlugin", content);
            UnityPlayer.UnitySendMessage(unityObjectName, "GetProductMetadataResponse", strErr);
        }
    }

    /**
     * Every purchase outcome passes through here. It queues the dialog dismissal on the UI thread,
     * clears isPurchaseProcessing, and builds the JSON for Unity.
     */
    private void notifyUnityIAPResult(
            Purchase purchase, boolean success, String errorCode, String errorMsg) {

        dismissProgressDialog();
        JSONObject obj = new JSONObject();
        setPurchaseProcessFinished();
        // Without a purchase, the reply is result -1 with productID and the error, sent as
        // IAPFailed.
        if (purchase == null) {

            try {
                obj.put("result", -1);
                obj.put("productID", productID);
                obj.put("errorCode", errorCode);
                obj.put("errorMsg", errorMsg);
            } catch (JSONException e) {
                Trace.printStackTrace(e);
            }

            UnityPlayer.UnitySendMessage(unityObjectName, "IAPFailed", obj.toString());
            return;
        }

        String googlePlaySignatureData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String token = purchase.getToken();

        // When a purchase is present, result is 0 even if the reply is sent as IAPFailed. Failed
        // replies add the error fields to the same object.
        try {
            obj.put("result", 0);
            obj.put("productID", productID);
            obj.put("googlePlaySignatureData", googlePlaySignatureData);
            obj.put("googlePlaySignature", signature);
            obj.put("googlePlayToken", token);
        } catch (JSONException e) {
            Trace.printStackTrace(e);
        }

        if (success) {

            UnityPlayer.UnitySendMessage(unityObjectName, "IAPSuccess", obj.toString());

        } else {
            try {
                obj.put("errorCode", errorCode);
                obj.put("errorMsg", errorMsg);
            } catch (JSONException e) {
                Trace.printStackTrace(e);
            }

            UnityPlayer.UnitySendMessage(unityObjectName, "IAPFailed", obj.toString());
        }
    }

    /**
     * init banner and menu object from unity
     * @param objectName
     * @param gameCode
     * @param isUse
     */
    public static void initBannerAndMenuObject(String objectName, String gameCode, boolean isUse)
    {
        // Stores the receiver and game settings that startBanner and the banner and menu code
        // read.
        SDK_BANNER_MENU_OBJ = objectName;
        SDK_GAME_CODE = gameCode;
        SDK_USE_GAME_DOMAIN_NAME = isUse;
    }

    /**
     * init sc object from unity
     * @param objectName
     */
    public static void initCaptureObject(String objectName)
    {
        SDK_CAPTURE_OBJ = objectName;
    }


    /**
     * the screen shot from unity
     */
    public static void startScreenShot(String scgs,String scus,String scpm)
    {
        // Creates a fresh ScreenShot for each call and passes the three strings through unchanged.
        new ScreenShot().startAccountScreenShot(scgs,scus,scpm);
    }

    /**
     * init permission object from unity
     * @param objectName
     */
    public static void initPermissionObject(String objectName)
    {
        SDK_PERMISSION_OBJ = objectName;
    }

    /**
     * call by unity to init banner
     */
    public static void initBanner(String msg)
    {
        BannerActivity.initBanner(msg);
    }

    /**
     * call by unity to start banner
     */
    public void startBanner()
    {
        // When BannerActivity says nothing should show, Unity gets the banner callback at once
        // with an empty message, so the game does not wait for an activity that never opens.
        if (!BannerActivity.shouldShow()) {
            UnityPlayer.UnitySendMessage(SDK_BANNER_MENU_OBJ, BannerActivity.UNITY_SEND_CALLBACK, "");

        } else {
            Intent bannerIntent = new Intent();
            bannerIntent.setClass(getActivity(), BannerActivity.class);
            getActivity().startActivity(bannerIntent);
        }
    }

    /**
     * call by unity to init menu
     */
    public static void initMenu(String msg)
    {
        MenuWrapper.initMenu(msg);
    }

    /**
     * call by unity to set menu visibility
     * @param isShow
     */
    public void toggleMenu(final boolean isShow)
    {
        Log.d("ZenbeNoSDKPlugin", "toggleMenu: " + isShow);
        // Menu views are changed only on the UI thread, so the call is posted there.
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                MenuWrapper.setMainBtnVisibility(isShow);
            }
        });
    }

    /**
     * call by unity to set menu visibility
     * @param isShow
     */
    public void toggleMenuSetPosition(final boolean isShow,final boolean isRight,final float positionY,float alpha)
    {
        Log.d("ZenbeNoSDKPlugin", "toggleMenu: " + isShow);
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                // isRight is passed as 1 for the right side and 0 for the left. Position and alpha
                // are passed through unchanged.
                MenuWrapper.setMainBtnVisibility(isShow,isRight?1:0,positionY,alpha);
            }
        });
    }

    /**
     * call by unity to reset menu table and banner list
     */
    public void resetBannerAndMenu() {
        // Destroys the menu, resets it, then resets the banner, in that order, on the UI thread.
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                MenuWrapper.destroyMenu();
                MenuWrapper.resetMenu();
                BannerActivity.resetBanner();
            }
        });
    }


    /**
     * call by unity to set language
     */
    public static void setLang(String msg) {
        // Expects JSON shaped like {"message":{"map":{...}}}. A missing "message" throws and is
        // only logged. A missing "map" passes null to i18n.
        try {
            Log.d("ZenbeNoSDKPlugin", "setLang: " + msg);
            JSONObject tmpLangJSON = new JSONObject(msg);
            JSONObject tmpMessageJson = tmpLangJSON.getJSONObject("message");
            JSONObject langs = tmpMessageJson.optJSONObject("map");
            i18n.getIns().init(getActivity(), langs);
        } catch (Exception e) {
            Log.d("ZenbeNoSDKPlugin", "setLang: " + e.getMessage());
        }
        return;
    }

    /**
     * Returns 0 below Android M, where permissions are granted at install. From M on it maps
     * PERMISSION_GRANTED to 0, PERMISSION_DENIED to 2 and any other value to 3.
     */
    public int hasPermission(String msg)
    {
        // 0 have
        // 2 dont have
        // 3 not request
        int permissionCheck = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissionCheck;
        }
        int result = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(msg);
        if(result == PackageManager.PERMISSION_GRANTED){ // have
            permissionCheck = 0;
        } else if(result == PackageManager.PERMISSION_DENIED){ // dont have
            permissionCheck = 2;
        } else {
            permissionCheck = 3;
        }

        return permissionCheck;
    }

    /**
     * Opens PermissionActivity with the permission name in the "permission" extra, which leaves
     * the request to that activity.
     */
    public void askPermission(String msg)
    {
        Intent permissionIntent = new Intent();
        permissionIntent.setClass(UnityPlayer.currentActivity, PermissionActivity.class);
        permissionIntent.putExtra("permission", msg);
        UnityPlayer.currentActivity.startActivity(permissionIntent);
    }

    /**
     * Re-sends the new intent's extras and data to Firebase's MessageForwardingService as a
     * RECEIVE action, so a notification tapped while the app is running gets handled.
     */
    public void onNewIntent(Intent intent) {
        Log.d("ZenbeNoSDKPlugin", "onNewIntent ");
        Intent serviceIntent = new Intent(UnityPlayer.currentActivity, MessageForwardingService.class);
        serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        serviceIntent.putExtras(intent);
        serviceIntent.setData(intent.getData());

        UnityPlayer.currentActivity.startService(serviceIntent);

    }

    /**
     * Reuses an open dialog by changing its title instead of stacking a second one. progressDialog
     * is read and written only on the UI thread, so show and dismiss take effect in the order they
     * were posted.
     */
    public void showProgressDialog(final String title) {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.SetTitle(title);
                } else {
                    progressDialog = GtProgressDialog.create(getActivity(), title);
                    progressDialog.show();
                }
            }
        });
        return;
    }

    /**
     * The dismissal runs later on the UI thread, and clearing the field lets the next
     * showProgressDialog create a new dialog.
     */
    public void dismissProgressDialog() {
        runSafelyOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        return;
    }

    /**
     * Uses the UnityPlayer stored by onCreate, so onCreate must run before this is called.
     */
    public void onNotifyUnityWindowFocusChanged(boolean hasFocus){
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
