package com.zenbeno.unitysdk.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK's texts by id, in the game's language.
 */
public class i18n {
    private static i18n ins;

    /**
     * Never null: starts empty and init replaces it.
     */
    private JSONObject texts = new JSONObject();

    public static i18n getIns() {
        if (ins == null) {
            ins = new i18n();
        }
        return ins;
    }

    /**
     * map holds text id -> text; null leaves no texts.
     */
    public void init(Context context, JSONObject map) {
        texts = map == null ? new JSONObject() : map;
    }

    /**
     * The text for id, or id itself when there is none.
     */
    public String getString(String id) {
        // A non-string value comes back in its string form.
        return texts.optString(id, id);
    }
}
