/*
 * Shows a WebView of banner pages with a Close button in the top-right corner. The pages come from
 * the static URL list that initBanner fills. Each Close loads the next URL. After the last page,
 * or on Back, the activity sends OnBannerFinished to Unity's banner object and finishes. onCreate
 * loads index 0 directly, so the list must be filled, and shouldShow must be true, before the
 * activity starts.
 */
package com.zenbeno.unitysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.utils.Trace;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Shows the banner pages one by one; closing the last one, or Back, tells Unity and finishes.
 */
public class BannerActivity extends Activity {

    public static final String UNITY_SEND_CALLBACK = "OnBannerFinished";

    /**
     * Static so that initBanner can fill it before any instance exists; each instance reads it by
     * index.
     */
    private static final ArrayList<String> bannerUrls = new ArrayList<>();

    private WebView bannerView;
    /**
     * Index of the page now shown. It starts at 0, so onCreate shows the first URL.
     */
    private int current = 0;

    /**
     * msg is a JSON array of the banner pages' URLs: ["https://.../1.html", "https://.../2.html"].
     */
    public static void initBanner(String msg) {
        // Cleared first so that a new message replaces the old pages instead of adding to them. A
        // msg that is not a JSON array leaves the list empty.
        bannerUrls.clear();
        try {
            JSONArray pages = new JSONArray(msg);
            for (int i = 0; i < pages.length(); i++) {
                bannerUrls.add(pages.getString(i));
            }
        } catch (JSONException e) {
            Trace.debug("ZenbeNoSDKPlugin", "initBanner: " + e.getMessage());
        }
    }

    public static boolean shouldShow() {
        return !bannerUrls.isEmpty();
    }

    public static void resetBanner() {
        bannerUrls.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        bannerView = new WebView(this);
        layout.addView(bannerView);
        Button closeBtn = new Button(this);
        closeBtn.setText("Close");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextBanner();
            }
        });
        layout.addView(closeBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);
        // With an empty list, get(0) throws here.
        bannerView.loadUrl(bannerUrls.get(current));
    }

    @Override
    public void onBackPressed() {
        // Setting current to the size sends showNextBanner past the end, so Back skips the
        // remaining pages. For example, with 3 pages current becomes 3, then 4, and 4 < 3 is
        // false.
        current = bannerUrls.size();
        showNextBanner();
    }

    private void showNextBanner() {
        current++;
        if (current < bannerUrls.size()) {
            bannerView.loadUrl(bannerUrls.get(current));
        } else {
            // The message is empty, so Unity learns only that the sequence ended, not whether it
            // ended by Close or by Back.
            UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, "");
            finish();
        }
    }
}
