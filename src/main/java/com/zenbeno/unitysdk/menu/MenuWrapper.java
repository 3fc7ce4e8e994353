/*
 * Keeps the menu's titles and URLs in two static parallel lists, and one static main button placed
 * over the content of UnityPlayer.currentActivity. initMenu refills the lists.
 * setMainBtnVisibility creates the button the first time it is asked to show it and then places
 * it. destroyMenu removes the button, so the next show creates a new one. A tap shows the titles
 * in a dialog, and the chosen index picks the URL at the same position.
 */
package com.zenbeno.unitysdk.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtaren.gwebviewlib.GWebManager;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.utils.Trace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A floating main button over the game's activity; tapping it lists the menu items, and an item
 * opens its page in GWebActivity.
 */
public class MenuWrapper {

    /**
     * titles and urls stay aligned by index, because each item is added to both lists or to
     * neither.
     */
    private static final ArrayList<String> titles = new ArrayList<>();
    private static final ArrayList<String> urls = new ArrayList<>();

    private static Button mainBtn = null;

    /**
     * msg is a JSON array of items: [{"title": "News", "url": "https://.../news.html"}, ...].
     */
    public static void initMenu(String msg) {
        // Clears both lists first. On a parse error, the items read before the bad one stay in the
        // lists.
        resetMenu();
        try {
            JSONArray items = new JSONArray(msg);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // url and title are both read before either add, so a missing key throws before
                // anything is added.
                String url = item.getString("url");
                titles.add(item.getString("title"));
                urls.add(url);
            }
        } catch (JSONException e) {
            Trace.debug("ZenbeNoSDKPlugin", "initMenu: " + e.getMessage());
        }
    }

    public static void setMainBtnVisibility(boolean show) {
        if (mainBtn == null) {
            // Hiding before any button exists does nothing, and no button is created.
            if (!show) {
                return;
            }
            createMainBtn();
        }
        mainBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * right is 1 for the right edge, 0 for the left; positionY is the button's top as a share of
     * the screen's height.
     */
    public static void setMainBtnVisibility(boolean show, int right, float positionY, float alpha) {
        setMainBtnVisibility(show);
        // Still null after a hide request made before the button was created, so there is nothing
        // to place.
        if (mainBtn == null) {
            return;
        }
        // The cast holds because createMainBtn adds the button with FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainBtn.getLayoutParams();
        params.gravity = Gravity.TOP | (right == 1 ? Gravity.RIGHT : Gravity.LEFT);
        // positionY scales the display height. For example, 0.25 on a 1920-pixel-tall screen gives
        // a top margin of 480.
        params.topMargin = (int) (positionY * mainBtn.getResources().getDisplayMetrics().heightPixels);
        mainBtn.setLayoutParams(params);
        mainBtn.setAlpha(alpha);
    }

    private static void createMainBtn() {
        // The click handlers keep the activity that was current when the button was made, and open
        // their dialogs and pages from it.
        final Activity activity = UnityPlayer.currentActivity;
        mainBtn = new Button(activity);
        mainBtn.setText("Menu");
        mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The titles are read at tap time, so a later initMenu changes the dialog without
                // recreating the button.
                new AlertDialog.Builder(activity).setItems(titles.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GWebManager.openUrl(activity, urls.get(which));
                            }
                        }).show();
            }
        });
        // Added over the existing content at the top-left until setMainBtnVisibility places it.
        activity.addContentView(mainBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    public static void destroyMenu() {
        // Removing the button from its parent and setting mainBtn to null lets the next show
        // create a new button.
        if (mainBtn != null) {
            ((ViewGroup) mainBtn.getParent()).removeView(mainBtn);
            mainBtn = null;
        }
    }

    /**
     * Clears only the items. A button already shown stays, and its dialog then lists nothing.
     */
    public static void resetMenu() {
        titles.clear();
        urls.clear();
    }
}
