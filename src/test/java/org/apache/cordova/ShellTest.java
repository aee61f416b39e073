/*
 * Tests the app shell end to end. It covers the launcher screen unpacking the web bundle and
 * opening the main activity, push messages reaching the page as javascript: URLs, and back-press
 * handling on tab pages. The launcher is found through the launch intent rather than by class.
 * Time is moved forward with the main looper's idleFor.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.quamevik.merchants.ui.activity.MainActivity;
import com.quamevik.merchants.util.FileUtils;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends AppTest {

    /** Job 1, the start: the launcher waits 2 s, unpacks the H5 bundle and opens MainActivity on it. */
    @Test
    @SuppressWarnings("unchecked")
    public void launcherUnpacksAndOpensMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        File index = new File(context.getFilesDir(), "www/index.html");

        // At 1.9 s the bundle is not unpacked yet; at 2.0 s it is, and the launcher has finished,
        // which pins the delay to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(index.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(index.exists());
        assertTrue(splash.get().isFinishing());

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("MainActivity loaded: " + lastUrl());
        // The main activity loads index.html from the unpacked copy in the files folder.
        assertEquals("file:///" + context.getFilesDir().getAbsolutePath() + "/www/index.html", lastUrl());

        // a bundle that can't be unpacked still leads on to the main screen
        FileUtils.deleteFile(index.getParentFile());
        // A plain file where the www folder belongs makes unpacking fail.
        assertTrue(index.getParentFile().createNewFile());
        // Clears the merchants preferences file so this launch starts from the same stored state
        // as the first one.
        context.getSharedPreferences("merchants", Context.MODE_PRIVATE).edit().clear().commit();
        splash = Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Even after the failed unpack, the launcher moves on to the main activity after 2 s.
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 2: a push broadcast and a launch from a notification both hand the extras to the page. */
    @Test
    public void pushExtrasReachThePage() throws Exception {
        startMain();
        Intent push = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "hi").putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}");
        String page = lastUrl();
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.createPackageContext("other.app", 0).sendBroadcast(push); // another app, without the push permission
        shadowOf(Looper.getMainLooper()).idle();
        // The page URL is unchanged, so the broadcast from the other package had no effect.
        assertEquals(page, lastUrl());
        // Sent from the app itself, the same broadcast is received.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The extras JSON reaches the page through a javascript: URL. The second argument is 1
        // here and 0 for the notification launch below.
        assertEquals("javascript:msgParseTo({\"id\":1},1)", lastUrl());
        // A toast also shows the message and the extras.
        assertEquals("message : hi\nextras : {\"id\":1}\n", ShadowToast.getTextOfLatestToast());

        // Marks the app as in the background before the notification launch.
        MainActivity.isForeground = false;
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":2}");
        activity = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
        // The test lets a full second pass before it expects the page call with the notification's
        // extras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("javascript:msgParseTo({\"id\":2},0)", lastUrl());
    }

    /** Job 3: on a main tab page the first back press warns, a second one within 2 s exits. */
    @Test
    public void doubleBackExitsFromTabPage() {
        startMain();
        // This is not a tab page, so the first back press gives no exit warning.
        activity.loadUrl("file:///android_asset/www/detail.html");
        activity.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The workbench tab route counts as a main tab page.
        activity.loadUrl("file:///android_asset/www/index.html#/workbench");
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Installs a security manager that allows everything but turns System.exit into an
        // exception, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException expected) {
            // System.exit(0) after finish()
        } finally {
            // Removes the security manager again so other tests are unaffected.
            System.setSecurityManager(null);
        }
        // finish() was reached even though the exit call was stopped.
        assertTrue(activity.isFinishing());
    }
}
