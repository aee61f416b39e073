/*
 * Drives the photo picker plugin through the bridge in three scenarios: picking from the album,
 * taking a photo after permission prompts, and deleting files. The picture scenarios start with
 * getPictures, which shows a sheet, and the test clicks an item on it. Picker and camera results
 * are then fed back through the activity's Robolectric shadow. The returned path must name a
 * non-empty file in the album folder.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quamevik.merchants.util.FileUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PhotoPickerPluginTest extends AppTest {

    @Before
    public void setUp() {
        startMain();
    }

    /**
     * Writes a decodable 40x30 JPEG, creating parent folders first, so the plugin has real image
     * data to compress.
     */
    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private void choose(String item) throws Exception {
        // 3 is the selection limit, and it is checked against the picker's limit below.
        exec("PhotoPickerPlugin", "getPictures", "[3]");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The path in the single success result, which must match the pattern. */
    private String resultPath(String pattern) throws Exception {
        // The bridge's JSON escapes slashes as \/, so those escapes are undone before matching a
        // one-element array that holds the path.
        Matcher matcher = Pattern.compile("S01 cb \\[\"(" + pattern + ")\"\\]").matcher(results().replace("\\/", "/"));
        assertTrue(results(), matcher.find());
        assertTrue(new File(matcher.group(1)).length() > 0);
        return matcher.group(1);
    }

    /** Job 10, album: the picker opens with the limit; picked images come back renamed and compressed. */
    @Test
    public void albumPicksCompressedImages() throws Exception {
        choose("从手机相册选择");
        answerPermission(true);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, ImagePicker.getInstance().getSelectLimit());

        ImageItem item = new ImageItem();
        item.name = "shop.jpg";
        item.path = image(new File(activity.getCacheDir(), "shop.jpg")).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Hands the chosen item back as the picker would, with its result code and its items
        // extra.
        shadowOf(activity).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // The copy keeps the base name and adds an underscore and six digits, e.g.
        // shop_123456.jpg.
        resultPath(".*/album/shop_\\d{6}\\.jpg");

        choose("从手机相册选择");
        // No permission answer is needed this time, because the grant from the first round still
        // holds.
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File album = new File(activity.getExternalFilesDir(null), "album");
        // Removes the album folder along with the first copy, so a plain file can take its place.
        FileUtils.deleteFile(album);
        assertTrue(album.createNewFile()); // no folder to save the compressed copy in
        shadowOf(activity).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        // F09 is the error form of a result, and here it carries the failure message as a string.
        assertTrue(results().contains("F09 cb s压缩图片失败"));
    }

    /** Job 10, camera: storage then camera permission, each denial toasted; the photo is compressed. */
    @Test
    public void cameraAsksPermissionsAndReturnsPhoto() throws Exception {
        // Registers a camera activity so the capture intent resolves to something.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers the stub provider below under the media store authority, so media calls made
        // during capture get an answer.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        choose("拍照");
        // The first request, for storage, is denied, and the plugin shows a toast about it.
        answerPermission(false);
        assertEquals("请打开手机权限允许访问SD卡", ShadowToast.getTextOfLatestToast());
        choose("拍照");
        // On the next attempt storage is granted, and the camera request that follows is denied.
        answerPermission(true);
        answerPermission(false);
        assertEquals("请打开手机权限允许访问相机", ShadowToast.getTextOfLatestToast());
        choose("拍照");
        // Storage is already granted, so this answer goes to the camera request.
        answerPermission(true);

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a JPEG at the output Uri the plugin passed.
        String photo = image(new File(output.getPath())).getName();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The compressed copy keeps the photo's file name, inside the album folder.
        resultPath(".*/album/" + photo);
    }

    /** Job 11: every listed file is deleted; a path that can't be deleted is an error. */
    @Test
    public void deleteFileDeletesAll() throws Exception {
        File first = image(new File(activity.getCacheDir(), "a.jpg"));
        File second = image(new File(activity.getCacheDir(), "b.jpg"));
        // The single argument is a JSON string that itself holds a JSON array of both paths, hence
        // the double escaping.
        String args = "[\"[\\\"" + first + "\\\",\\\"" + second + "\\\"]\"]";
        assertTrue(exec("PhotoPickerPlugin", "deleteFile", args).contains("S01 cb s删除文件成功"));
        assertFalse(first.exists() || second.exists());
        // On the second run the paths no longer exist, so deletion fails and the result is an
        // error.
        assertTrue(exec("PhotoPickerPlugin", "deleteFile", args).contains("F09 cb s删除文件失败"));
    }

    /** The device's media provider, to which Android hands the camera's file Uri to scan. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
