// Stand-in for the UniWebView Unity plug-in's AndroidPlugin (no registry serves it): the fields the
// plug-in sets before it opens the file chooser or the camera for a web page.
package com.onevcat.uniwebview;

import android.net.Uri;
import android.webkit.ValueCallback;

public class AndroidPlugin {
    public static String _cameraPhotoPath;
    public static ValueCallback<Uri[]> _uploadCallback;
    public static ValueCallback<Uri> _uploadMessages;
}
