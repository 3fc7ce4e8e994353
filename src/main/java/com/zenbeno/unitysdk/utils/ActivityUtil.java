package com.zenbeno.unitysdk.utils;

import android.os.Bundle;

public class ActivityUtil {

    /**
     * The extra's text, or "" when there are no extras or no such extra.
     */
    public static String getExtraString(Bundle extras, String key) {
        if (extras == null) {
            return "";
        }
        // Also gives "" for a null or non-string value under key, so callers never get null.
        return extras.getString(key, "");
    }
}
