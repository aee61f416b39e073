/*
 * Robolectric tests for the Update plugin's checkVersion, downloadWebContent and
 * downloadAppContent actions, each started through AppTest's exec and judged by the result string
 * that awaitResult waits for. Every test gets a fresh MockWebServer: setUp starts it and points
 * HttpUrl.SERVER at it before the main activity starts, and tearDown shuts it down. Queued
 * MockResponses are served in order, one per request, so a test enqueues the answers its later
 * calls will take. The checks then read the recorded request, the update dialog found by its tag,
 * the shadowed DownloadManager, toasts, dialogs and the files the plugin writes.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quamevik.merchants.R;
import com.quamevik.merchants.entity.VersionBean;
import com.quamevik.merchants.http.HttpService;
import com.quamevik.merchants.http.HttpUrl;
import com.quamevik.merchants.http.NetResponse;
import com.quamevik.merchants.http.NetResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class UpdatePluginTest extends AppTest {

    /**
     * Template for the version answer: %s becomes lastForceVersion, while lastVersion stays 1.1.0,
     * above the app's 1.0.0 (the X-version header). With "1.0.5" the update is forced and the
     * dialog has no close button; with "" the same dialog can be closed.
     */
    private static final String VERSION = "{\"status\":{\"code\":0,\"msg\":\"\"},\"data\":{\"lastVersion\":\"1.1.0\","
            + "\"lastForceVersion\":\"%s\",\"versionDesc\":\"修复问题\",\"downloadUrl\":\"http://localhost/app.apk\"}}";

    /**
     * JUnit 4 builds a new test instance for each test method, so no queued response or recorded
     * request carries over from one test to the next.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // This is set before startMain so the app's requests go to the mock server; the "/tfin"
        // path becomes the prefix that the request path check expects.
        HttpUrl.SERVER = server.url("/tfin").toString();
        startMain();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Gives null once the fragment tagged "update" has been removed, which
     * checkVersionAnswersAndCloses relies on.
     */
    private DialogFragment updateDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("update");
    }

    /**
     * The Robolectric shadow records each DownloadManager request, so getRequest(0) is the first
     * download the plugin queued.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Jobs 14, 15 and 17: a newer forced version opens the dialog without close; 更新 downloads. */
    @Test
    public void checkVersionOpensForcedUpdateDialog() throws Exception {
        // commit writes synchronously, so the token and caseId are stored before the request is
        // built; they come back as the X-Token and X-CaseId headers checked below.
        activity.getSharedPreferences("merchants", Context.MODE_PRIVATE).edit().putString("token", "t1").putInt("caseId", 7).commit();
        server.enqueue(new MockResponse().setBody(String.format(VERSION, "1.0.5")));
        exec("Update", "checkVersion", "[]");
        awaitResult("S01 cb n1");
        RecordedRequest request = server.takeRequest();
        // Path and both query parameters are joined into one string, so a single assert reports
        // every part that differs, for example "/tfin/v1/app/version 0 3".
        assertEquals("/tfin/v1/app/version 0 3", request.getRequestUrl().encodedPath() + " "
                + request.getRequestUrl().queryParameter("type") + " " + request.getRequestUrl().queryParameter("appType"));
        assertEquals("t1 android 1.0.0 7", request.getHeader("X-Token") + " " + request.getHeader("X-appOS") + " "
                + request.getHeader("X-version") + " " + request.getHeader("X-CaseId"));

        View view = updateDialog().getView();
        assertEquals("V 1.1.0", ((TextView) view.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("修复问题", ((TextView) view.findViewById(R.id.tv_summary)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ib_close).getVisibility());
        // Tapping tv_update should hand the response's downloadUrl to the DownloadManager.
        view.findViewById(R.id.tv_update).performClick();
        assertEquals("http://localhost/app.apk", shadowOf(downloads().getRequest(0)).getUri().toString());
        // Idling the main looper runs the pending dismissal; afterwards the dialog is either
        // removed or no longer showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(updateDialog() != null && updateDialog().getDialog().isShowing());
    }

    /** Jobs 14 and 15: an optional update can be closed; the same version, or no server, opens nothing. */
    @Test
    public void checkVersionAnswersAndCloses() throws Exception {
        // An empty lastForceVersion makes the update optional, so the close button is visible.
        server.enqueue(new MockResponse().setBody(String.format(VERSION, "")));
        exec("Update", "checkVersion", "[]");
        awaitResult("S01 cb n1");
        View close = updateDialog().getView().findViewById(R.id.ib_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, updateDialog());

        // lastVersion equals the app's 1.0.0, so no dialog opens and the result string ends in n0
        // instead of n1.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0,\"msg\":\"\"},\"data\":{\"lastVersion\":\"1.0.0\"}}"));
        exec("Update", "checkVersion", "[]");
        awaitResult("S01 cb n0");
        // With the server stopped the next request fails, and the plugin answers with the failure
        // string "F09 cb n2".
        server.shutdown();
        exec("Update", "checkVersion", "[]");
        awaitResult("F09 cb n2");
    }

    /** Job 17: without a caseId no X-CaseId is sent; a code other than 0 carries no data. */
    @Test
    public void netResponseDropsDataOnError() throws Exception {
        // The body still carries data, but code 3 should make NetResult drop it.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":3,\"msg\":\"无权限\"},\"data\":{\"lastVersion\":\"1.1.0\"}}"));
        // A one-element array, because the anonymous callback can only capture final locals and
        // must hand its result back to the test.
        final NetResult<?>[] answer = new NetResult<?>[1];
        HttpService.get(HttpUrl.GET_VERSION, new NetResponse<VersionBean>() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(NetResult<VersionBean> result) {
                answer[0] = result;
            }
        });
        // Polls until onResponse has stored the result, since HttpService answers asynchronously.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals(3, answer[0].getCode());
        assertNull(answer[0].getData());
        // This test stores no caseId, so the header must be absent.
        assertNull(server.takeRequest().getHeader("X-CaseId"));
    }

    /** Job 12: the H5 zip is downloaded with a progress dialog and unpacked into files/www. */
    @Test
    public void downloadWebContentUnpacksIntoWww() throws Exception {
        // Builds the zip in memory with a single index.html entry whose text is checked after
        // unpacking.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("new page".getBytes(StandardCharsets.UTF_8));
        out.close();
        // An okio Buffer carries the raw zip bytes as the body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        // The 404 is queued now and served to the later missing.zip request.
        server.enqueue(new MockResponse().setResponseCode(404));
        // The permission is granted beforehand, so downloadWebContent needs no answerPermission
        // step, unlike downloadAppContentStartsDownloadTask.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        exec("Update", "downloadWebContent", "[\"" + server.url("/h5/web.zip") + "\"]");
        // The progress dialog is already open right after exec, before the download finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitResult("S01 cb");
        assertEquals("new page", new String(Files.readAllBytes(new File(activity.getFilesDir(), "www/index.html").toPath()), StandardCharsets.UTF_8));
        // After unpacking, the downloaded web.zip must be gone from the plugin's web directory.
        assertFalse(new File(com.quamevik.merchants.plugins.Update.getWebDirectoryPath(activity), "web.zip").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        exec("Update", "downloadWebContent", "[\"" + server.url("/h5/missing.zip") + "\"]");
        // The 404 answer ends the second download with the failure result.
        awaitResult("F09 cb s");
    }

    /** Job 13: the APK's URL goes to the download task once the permission is granted. */
    @Test
    public void downloadAppContentStartsDownloadTask() throws Exception {
        exec("Update", "downloadAppContent", "[\"http://localhost/app.apk\"]");
        // A denied permission should show the toast and queue no download.
        answerPermission(false);
        assertEquals("请打开手机权限允许访问", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());

        // The literal string "null" as the URL queues nothing even when the permission is granted.
        exec("Update", "downloadAppContent", "[\"null\"]");
        answerPermission(true);
        assertEquals(0, downloads().getRequestCount());
        // No answerPermission follows this call: the grant from the previous call is enough, and
        // the request is queued at once.
        exec("Update", "downloadAppContent", "[\"http://localhost/app.apk\"]");
        assertEquals("http://localhost/app.apk", shadowOf(downloads().getRequest(0)).getUri().toString());
    }
}
