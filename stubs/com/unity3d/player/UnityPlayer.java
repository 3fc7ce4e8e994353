// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the engine is not
// part of this project. It holds the current activity as the engine does, and logs and keeps each
// message sent to the game's C# side so that a run can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Each message sent to Unity, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public boolean hasWindowFocus = false;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * The engine's version is native and reaches C#; this one only logs and records.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public void quit() {
        Log.d("Unity", "quit");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("Unity", "windowFocusChanged " + hasFocus);
        hasWindowFocus = hasFocus;
    }
}
