package com.zenbeno.unitysdk.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenbeno.unitysdk.common.i18n;

/**
 * A spinner the player cannot cancel, titled with the SDK text for a text id.
 */
public class GtProgressDialog extends ProgressDialog {

    public GtProgressDialog(Context context) {
        super(context);
    }

    /**
     * Always non-cancelable, so code that shows it must also dismiss it.
     */
    public static GtProgressDialog create(Context context, String title) {
        GtProgressDialog dialog = new GtProgressDialog(context);
        dialog.setCancelable(false);
        dialog.SetTitle(title);
        return dialog;
    }

    /**
     * Takes a text id, not text; the lookup happens on each call, so a shown title keeps its text
     * until set again.
     */
    public void SetTitle(String title) {
        setTitle(i18n.getIns().getString(title));
    }
}
