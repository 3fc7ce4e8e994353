/*
 * Shows a full-screen in-app browser. The URL and an optional extra string come in through the
 * launching intent. A WebView is built at the real screen height minus the action bar height and
 * added under the gWebBase container. Back, forward and refresh buttons act on that WebView, and
 * the close button tears it down and finishes the activity. When the extra string is not empty,
 * page JavaScript can read it through a NativeClient bridge, and the activity lifecycle pauses,
 * resumes and finally releases the view.
 */
package com.ixtaren.gwebviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.lang.reflect.Method;

public class GWebActivity extends Activity {

    /**
     * Stays null until onCreateGWebViewByUrl builds it and becomes null again after teardown;
     * every button handler and lifecycle method checks for null first.
     */
    WebView gWebView = null;
    WebSettings gWebSettings;
    final int version = Build.VERSION.SDK_INT;
    /**
     * Computed in onCreate before the WebView exists and applied to it in onCreateGWebViewByUrl,
     * so the sizing step must run first.
     */
    ViewGroup.LayoutParams webViewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gweb);

        // Hides the navigation bar in immersive mode so the page can fill the full physical height
        // measured below.
        getWindow().getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        ImageButton _closeBtn = findViewById(R.id.closeBtn);
        _closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroyGWebView();
            }
        });
        int real_width = 0;
        int real_height = 0;
        // Below API 17 getRealMetrics is reached by reflection; if the lookup or call fails, the
        // trace is printed and the metrics keep their zero defaults, which gives a zero-sized
        // view.
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metric = new DisplayMetrics();
            try {
                Class c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, metric);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            real_width = metric.widthPixels;
            real_height = metric.heightPixels;
        } else {
            // 以像素表示的完整屏幕宽高
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            real_width = metrics.widthPixels;
            real_height = metrics.heightPixels;
        }
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // The action bar height is subtracted only if the theme defines one; for example, a 1920
        // px screen with a 168 px action bar gives a 1752 px tall WebView, and otherwise the full
        // height is used.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        webViewSize = new ViewGroup.LayoutParams(real_width, real_height - actionBarHeight);

        ImageButton _backBtn = findViewById(R.id.backBtn);
        _backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gWebView != null && gWebView.canGoBack()) {
                    gWebView.goBack();
                }
            }
        });

        ImageButton _frontBtn = findViewById(R.id.frontBtn);
        _frontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gWebView != null && gWebView.canGoForward()) {
                    gWebView.goForward();
                }
            }
        });

        ImageButton _refreshBtn = findViewById(R.id.refreshBtn);
        _refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gWebView != null) {
                    gWebView.reload();
                }
            }
        });

        // Extras are read under the same keys that GWebManager writes.
        Intent intent = getIntent();
        String openUrl = intent.getStringExtra("gweb_open_url");
        String extraParam = intent.getStringExtra("gweb_open_url_pasam");
        onCreateGWebViewByUrl(openUrl, extraParam);
    }

    private void onCreateGWebViewByUrl(String openUrl, final String extraParam) {
        // Prevents a second WebView from being built while one already exists.
        if(gWebView != null)
            return;
        gWebView = new WebView(this);
        gWebView.setLayoutParams(webViewSize);

        gWebSettings = gWebView.getSettings();
        gWebSettings.setJavaScriptEnabled(true);
        gWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        gWebSettings.setUseWideViewPort(true);
        gWebSettings.setLoadWithOverviewMode(true);
        gWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            gWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        gWebSettings.setPluginState(WebSettings.PluginState.ON);

        gWebSettings.setAllowFileAccess(true);

        // 点击链接继续加载其他网站使用
        gWebView.setWebViewClient(new WebViewClient(){
            // Loading the link in the same view and returning true keeps navigation inside this
            // WebView instead of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The bridge is added only for a non-empty extra string, so pages opened through
        // GWebManager.openUrl, which passes an empty string, get no NativeClient object.
        if(!extraParam.isEmpty()) {
            gWebView.addJavascriptInterface(new NativeWebInterface(this, extraParam), "NativeClient");
        }

        gWebView.loadUrl(openUrl);

        // Add the WebView to the view hierarchy
        ViewGroup gWebBase = findViewById(R.id.gWebBase);
        gWebBase.addView(gWebView);
    }

    /**
     * Blanks the page, drops history, detaches and destroys the WebView, then clears the field
     * before finishing. Because the field is null afterwards, onDestroy skips its own teardown.
     */
    private void onDestroyGWebView() {
        if(gWebView != null){
            gWebView.loadDataWithBaseURL(null,"", "text/html", "utf-8",null);
            gWebView.clearHistory();
            ((ViewGroup) gWebView.getParent()).removeView(gWebView);
            gWebView.destroy();
            gWebView = null;
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one, so
        // they are paired with this activity's own resume and pause.
        if (gWebView != null)
        {
            gWebView.onResume();
            gWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (gWebView != null)
        {
            gWebView.onPause();
            gWebView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs only when the close button has not already released the view, for example when the
        // back key or the system ends the activity.
        if (gWebView != null) {
            gWebView.loadUrl("about:blank");
            gWebView.removeAllViews();
            gWebView.clearHistory();
            ((ViewGroup) gWebView.getParent()).removeView(gWebView);
            gWebView.destroy();
            gWebView = null;
        }
    }
    class NativeWebInterface {

        private Context mContext;
        private String exterData;
        public NativeWebInterface(Context context, String _exterData) {
            mContext = context;
            exterData = _exterData;
        }

        /**
         * Returns to page JavaScript the extra string given at launch, unchanged.
         */
        @JavascriptInterface
        public String getExterData() {
            return exterData;
        }
    }
}
