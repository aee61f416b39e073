/*
 * Calls the tools plugin's actions through the bridge and checks what each one does. It covers the
 * finance-close and version answers, the clipboard copy, the map-choice sheet, and device
 * registration with the push server. The push tests run a local HTTPS server on port 8443 with a
 * key from the test resources. They queue its replies in order and read back the recorded
 * requests.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToolsPluginTest extends AppTest {

    @Before
    public void setUp() {
        startMain();
    }

    /** Jobs 4 and 6. */
    @Test
    public void closeFinanceAndAppVersion() throws Exception {
        assertTrue(exec("SHMToolsPlugin", "closeFinance", "[]").contains("S01 cb sOK"));
        assertTrue(exec("SHMToolsPlugin", "getAppVersion", "[]").contains("S01 cb s1.0.0"));
    }

    /** Job 5. */
    @Test
    public void copyToPasteboardTrims() throws Exception {
        // The argument has spaces on both sides, and the clipboard must hold it trimmed.
        exec("SHMToolsPlugin", "copyToPasteboard", "[\" 8848 \"]");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8848", clipboard.getText().toString());
    }

    /** Job 7: a missing map app gets a toast, an installed one a geo: intent. */
    @Test
    public void skipToMapOpensInstalledMap() throws Exception {
        // The two numbers appear in this order in the geo: URI checked below.
        exec("SHMToolsPlugin", "skipToMap", "[30.5, 114.25]");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(sheet, "请选择地图"));
        click(sheet, "用百度地图导航");
        assertEquals("请安装百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing this map app's package makes its option start an activity instead of showing
        // a toast.
        shadowOf(activity.getPackageManager()).installPackage(gaode);
        exec("SHMToolsPlugin", "skipToMap", "[30.5, 114.25]");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "用高德地图导航");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:30.5,114.25?q=", intent.getDataString());
        // Choosing an option also closes the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The push server's fixed https://push.example:8443, reached here through the test hosts file. */
    private static MockWebServer pushServer() throws Exception {
        // Loads the PKCS12 keystore from the test resources to give the server its TLS key and
        // certificate.
        char[] password = "password".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(ToolsPluginTest.class.getResourceAsStream("/push.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(ssl.getSocketFactory(), false);
        server.start(8443);
        return server;
    }

    /** Job 8: the phone state is asked for and the device posted; a refusal or an empty user answers 0. */
    @Test
    public void registerDevicesPostsToPushServer() throws Exception {
        MockWebServer server = pushServer();
        try {
            // Replies are served in order: the first, with status code 1, is a failed
            // registration, and the second, with code 0, succeeds.
            server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":1,\"msg\":\"fail\"}}"));
            server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0,\"msg\":\"ok\"}}"));
            exec("SHMToolsPlugin", "registerDevices", "[\"u1\"]");
            // Grants the phone state permission that the plugin asks for first.
            answerPermission(true);
            // A failed registration answers 0 and leaves registerSuccess unset.
            awaitResult("S01 cb n0");
            assertFalse(activity.getSharedPreferences("merchants", Context.MODE_PRIVATE).getBoolean("registerSuccess", false));
            // The permission is now held, so the second call goes straight to the server.
            exec("SHMToolsPlugin", "registerDevices", "[\"u1\"]");
            awaitResult("S01 cb n1");
            // takeRequest returns the earliest request, the failed one, which must carry the user
            // id and the app version header.
            RecordedRequest request = server.takeRequest();
            assertEquals("POST /cloudPark/message/v1/appAccountDevices/register HTTP/1.1", request.getRequestLine());
            assertTrue(request.getBody().readUtf8().contains("\"appAccountUserId\":\"u1\""));
            assertEquals("1.0.0", request.getHeader("X-version"));
            // Only the successful reply stores registerSuccess as true.
            assertTrue(activity.getSharedPreferences("merchants", Context.MODE_PRIVATE).getBoolean("registerSuccess", false));
        } finally {
            server.shutdown();
        }
        // results() keeps everything sent earlier in the test, so endsWith checks the newest
        // result: an empty user id answers 0.
        assertTrue(exec("SHMToolsPlugin", "registerDevices", "[\"\"]").endsWith("S01 cb n0"));
    }

    /** Job 9: the device is put to the push server; an unreachable server answers 0. */
    @Test
    public void unRegisterDevicesPutsToPushServer() throws Exception {
        // Granting the permission up front means no permission prompt interrupts this test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MockWebServer server = pushServer();
        try {
            server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0,\"msg\":\"ok\"}}"));
            exec("SHMToolsPlugin", "unRegisterDevices", "[\"u1\"]");
            awaitResult("S01 cb n1");
            assertEquals("PUT /cloudPark/message/v1/appAccountDevices/unregister HTTP/1.1", server.takeRequest().getRequestLine());
        } finally {
            server.shutdown();
        }
        // With the server shut down the request cannot connect, and the plugin answers 0.
        exec("SHMToolsPlugin", "unRegisterDevices", "[\"u1\"]");
        awaitResult("S01 cb n0");
    }
}
