/*
 * Parses one product entry of the store's details list into fields read through getters. Every
 * read uses opt, so a missing field becomes an empty string, or 0 for the micros amount. Malformed
 * JSON throws JSONException from the constructor, and querySkuDetails passes that up to
 * queryInventoryAsync, which reports a bad-response result.
 */
package com.zenbeno.unitysdk.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the store's JSON.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mDescription;
    String mPrice;
    /**
     * The price in millionths of the currency unit, for example 990000 for 0.99. mPrice holds the
     * formatted text.
     */
    long mPriceAmountMicros;
    String mPriceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
