/*
 * Draws three text lines in black on a white 720x320 bitmap and saves it as a PNG in the shared
 * Pictures directory. It then reports to Unity's capture object either CaptureSuccess with the
 * file's absolute path or CaptureFailed with the exception message.
 */
package com.zenbeno.unitysdk.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.utils.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the player's account lines as a picture, so the player keeps them.
 */
public class ScreenShot {

    public void startAccountScreenShot(String scgs, String scus, String scpm) {
        Bitmap bitmap = Bitmap.createBitmap(720, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        String[] lines = {scgs, scus, scpm};
        for (int i = 0; i < lines.length; i++) {
            // The baselines fall at x=40 and y=80, 170 and 260. At text size 36, all three lines
            // fit in the 320-pixel height. A line wider than 720 pixels is cut off, not wrapped.
            canvas.drawText(lines[i], 40, 80 + i * 90, paint);
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp in the name keeps repeated captures from overwriting each
        // other.
        File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
        try {
            // When the directory cannot be created or written, FileOutputStream throws, and Unity
            // gets CaptureFailed with that message.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_CAPTURE_OBJ, "CaptureSuccess", file.getAbsolutePath());
        } catch (IOException e) {
            Trace.printStackTrace(e);
            UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_CAPTURE_OBJ, "CaptureFailed", e.getMessage());
        }
    }
}
