/*
 * Launches GWebActivity for a URL, either with or without an extra string for page scripts; both
 * paths use request code 10.
 */
package com.ixtaren.gwebviewlib;

import android.app.Activity;
import android.content.Intent;

/**
 * WebView manager class
 */
public class GWebManager {

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, GWebActivity.class);
        intent.putExtra("gweb_open_url", url);
        // An empty extra tells GWebActivity not to add its JavaScript bridge.
        intent.putExtra("gweb_open_url_pasam", "");
        activity.startActivityForResult(intent, 10);
    }

    public static void openUrlWithParam(Activity activity, String url, String extraParam) {
        Intent intent = new Intent(activity, GWebActivity.class);
        intent.putExtra("gweb_open_url", url);
        intent.putExtra("gweb_open_url_pasam", extraParam);
        activity.startActivityForResult(intent, 10);
    }
}
