package com.zenbeno.unitysdk.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the store reports: product details and owned purchases, each keyed by SKU.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * null when the SKU was not queried or the store sent no details for it.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        // null when the SKU is not owned.
        return mPurchaseMap.get(sku);
    }
}
