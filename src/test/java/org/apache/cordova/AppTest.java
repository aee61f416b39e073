package org.apache.cordova;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.quamevik.merchants.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the host does and calls plugins the way the JS bridge calls them; sits in
 * Cordova's package to reach the activity's appView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;
    private final StringBuilder results = new StringBuilder();

    protected MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Calls a plugin's action as cordova.exec does, on the bridge's thread, and returns the encoded results sent back so far. */
    protected String exec(final String service, final String action, final String args) throws Exception {
        queue().setBridgeMode(0); // a page would have enabled the bridge; without it results are dropped
        // The plugin is called off the main thread as from the real bridge; join, then idle, so
        // work it posts to the main looper finishes.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.appView.getPluginManager().exec(service, action, "cb", args);
            }
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        return results();
    }

    private NativeToJsMessageQueue queue() throws Exception {
        // Read by field name; a rename inside Cordova makes this throw NoSuchFieldException.
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(activity.appView);
    }

    /** The results sent to the page so far, as the bridge encodes them, e.g. "S01 cb n1". */
    protected String results() throws Exception {
        // Popping empties the queue, so results are kept here; each call returns everything sent
        // since this test began.
        String popped = queue().popAndEncode(false);
        if (popped != null) {
            results.append(popped);
        }
        return results.toString();
    }

    /** Answers the last permission request as the user would. */
    protected void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            // Grants every permission in the request; a refusal grants nothing.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's dispatch does
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The shown text view under root with the text, or null. */
    protected static TextView find(View root, String text) {
        // Depth-first, and the first shown match in child order wins, so hidden views such as an
        // unset title are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the text's view, or its parent where the text is a label. */
    protected static void click(View root, String text) {
        TextView view = find(root, text);
        // performClick returns false when nothing handles the click, failing the assertion.
        assertTrue(text, (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick());
    }

    protected String lastUrl() {
        return shadowOf((WebView) activity.appView.getView()).getLastLoadedUrl();
    }

    /** Runs the main looper, where network answers are delivered, until the condition holds. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms, about 10 s. Sleeping lets network threads run, and idleFor
        // moves the looper clock.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.call());
    }

    protected void awaitResult(final String expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return results().contains(expected);
            }
        });
    }
}
