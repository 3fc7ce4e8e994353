package com.ixtaren.projectg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.SDKProxyHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Starts each test on a fresh app, as a new process would, and reads what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        // Logs go to stdout so a failing test shows them.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // Static state outlives a test in the same JVM; cleared so each test starts empty.
        UnityPlayer.sentMessages.clear();
        UniWebViewManager.Instance().getShowingWebViewDialogs().clear();
        // Drops the SDK singleton so instance() builds a new one for this test's activity.
        Field instance = SDKProxyHelper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected IxtaRenMainActivity startMain() {
        return Robolectric.buildActivity(IxtaRenMainActivity.class).setup().get();
    }

    /** The last message sent to Unity through that method, or null. */
    protected static String sent(String method) {
        String message = null;
        for (String[] m : UnityPlayer.sentMessages) {
            // Later messages overwrite, so the last wins; the result reads object:message.
            if (m[1].equals(method)) message = m[0] + ":" + m[2];
        }
        return message;
    }

    /** Runs the main looper until done holds, while worker threads do their part. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; a timeout returns quietly and the caller's next
        // assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Calls a method that Unity reaches through JNI, private ones too. */
    protected static void callFromUnity(Object target, String name) throws Exception {
        // Only methods without parameters can be called this way.
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
