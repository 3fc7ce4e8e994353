// Stand-in for the UniWebView Unity plug-in's web-view dialog (no registry serves it): a dialog the
// plug-in opens, listed by UniWebViewManager, shown and hidden as the app goes fore- and background.
package com.onevcat.uniwebview;

import android.app.Dialog;
import android.content.Context;

public class UniWebViewDialog extends Dialog {

    public UniWebViewDialog(Context context) {
        super(context);
        UniWebViewManager.Instance().getShowingWebViewDialogs().add(this);
    }

    public void goForeGround() {
        show();
    }

    public void goBackGround() {
        hide();
    }
}
