/*
 * Checks the share sheet built from a ShareEntity. The sheet sits at the bottom of the screen and
 * reports a missing target app with a toast. For an installed app it sends an intent carrying the
 * share's fields. It closes on cancel, and its static copy puts trimmed text on the clipboard.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.quamevik.merchants.R;
import com.quamevik.merchants.entity.ShareEntity;
import com.quamevik.merchants.widget.SharedDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SharedDialogTest extends AppTest {

    private SharedDialog dialog;
    private View sheet;

    @Before
    public void setUp() {
        startMain();
        // Gson fills the entity's fields directly, since the class has only getters.
        ShareEntity share = new Gson().fromJson("{\"imageType\":1,\"imageUrl\":\"http://localhost/a.png\","
                + "\"shareTitle\":\"店铺\",\"shareContent\":\"欢迎光临\",\"shareUrl\":\"http://localhost/s\"}", ShareEntity.class);
        dialog = new SharedDialog(activity, share, R.style.MOptionSelectDialog);
        dialog.show();
        // The decor view is the root that find and click search.
        sheet = dialog.getWindow().getDecorView();
    }

    /** Job 16: a missing app is toasted; an installed one gets the title, text, link and image. */
    @Test
    public void sharesThroughInstalledApp() {
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        click(sheet, "QQ");
        // This target's package is not installed, so the dialog reports the app as missing in a
        // toast.
        assertEquals(" 请安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing the package makes the next target's app count as present.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        click(sheet, "朋友圈");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The intent is addressed to that package and carries the title, text, link and image Uri,
        // joined here into one string for the comparison.
        assertEquals("com.tencent.mm 店铺 欢迎光临 http://localhost/s http://localhost/a.png", sent.getPackage() + " "
                + sent.getStringExtra(Intent.EXTRA_TITLE) + " " + sent.getStringExtra(Intent.EXTRA_TEXT) + " "
                + sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
        // A successful share also closes the sheet.
        assertFalse(dialog.isShowing());
    }

    /** Job 16: cancel closes the sheet; copy puts the trimmed text on the clipboard. */
    @Test
    public void cancelAndCopy() {
        click(sheet, "取消");
        assertFalse(dialog.isShowing());
        // copy is static and trims surrounding spaces before writing to the clipboard.
        SharedDialog.copy(" 8848 ", activity);
        assertEquals("8848", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
