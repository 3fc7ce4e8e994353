// Stand-in for the UniWebView Unity plug-in's manager (no registry serves it): the web-view dialogs
// the plug-in has open.
package com.onevcat.uniwebview;

import java.util.ArrayList;

public class UniWebViewManager {

    private static UniWebViewManager instance;

    private final ArrayList<UniWebViewDialog> showingDialogs = new ArrayList<>();

    public static UniWebViewManager Instance() {
        if (instance == null) {
            instance = new UniWebViewManager();
        }
        return instance;
    }

    public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
        return showingDialogs;
    }
}
