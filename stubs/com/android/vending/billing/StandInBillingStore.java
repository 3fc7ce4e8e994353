// Stand-in for the Google Play store's in-app billing service (the store app is not on these
// machines). It answers unpaid: an empty catalogue, no owned items, and a purchase screen that is
// left comes back RESULT_CANCELED. Only a caller's own addProduct fills the catalogue, and only
// pay() returns a paid purchase, signed with the key that the caller gave the store.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves billing calls in this process from two maps: addProduct fills the catalogue that
 * getSkuDetails and getBuyIntent read, and pay records a signed purchase that getPurchases lists
 * and consumePurchase removes by its token.
 */
public class StandInBillingStore extends IInAppBillingService.Stub {

    private final Context context;
    private final PrivateKey signingKey;
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    // sku -> {purchase JSON, signature, token}
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int orders = 0;

    public StandInBillingStore(Context context, PrivateKey signingKey) {
        this.context = context;
        this.signingKey = signingKey;
    }

    public void addProduct(String sku, String title, String description, String price, long priceMicros,
                           String currency) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price", price).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currency).toString());
    }

    /** The purchase screen paid: the item is owned from now on, and the screen's result data is returned. */
    public Intent pay(String sku) throws JSONException, GeneralSecurityException {
        String token = "token." + sku + "." + (++orders);
        String data = new JSONObject().put("orderId", "GPA.standin." + orders)
                .put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(signingKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(sku, new String[]{data, signature, token});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    public boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // This stub supports only "inapp" and ignores apiVersion, whereas Google Play also accepts
        // "subs".
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        if (!catalogue.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 4);
        } else if (owned.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 7);
        } else {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            reply.putInt("RESPONSE_CODE", 0);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        }
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }
}
