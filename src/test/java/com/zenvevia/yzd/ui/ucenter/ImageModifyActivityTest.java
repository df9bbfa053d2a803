/*
 * Follows a logged-in commoner from the settings screen to the head image screen, where submitting
 * without a picture is refused. The test then takes the gallery entry in the chooser dialog and
 * hands back a small PNG file as the gallery result. After a second submit it expects exactly one
 * upload on the server, the user's image path pointing at it, and a success dialog.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new head image from the gallery, uploaded and made the user's image. */
@RunWith(RobolectricTestRunner.class)
public class ImageModifyActivityTest {
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
    }

    @Test
    public void chosenImageIsUploadedAndBecomesHeadImage() throws Exception {
        Host.loginAsCommoner();
        UserCenterSettingActivity setting = Host.launch(UserCenterSettingActivity.class);
        // The settings container's second child holds the image cards, and its first card opens
        // the image screen.
        ViewGroup imageCards = (ViewGroup) ((ViewGroup) setting.findViewById(R.id.user_setting_container)).getChildAt(1);
        Host.tap(imageCards.getChildAt(0));
        ImageModifyActivity screen = Host.next(setting);
        assertTrue(Host.texts(screen.getWindow().getDecorView()).startsWith("更换头像\n"));

        Host.tap(screen, R.id.submit);
        assertEquals("请选择图片", Host.dialog());

        Host.tap(screen, R.id.overview);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 in the chooser list is the gallery choice, as the GET_CONTENT check below
        // shows.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 8 by 8 PNG is written to the cache, so the returned Uri points at a file that can
        // be decoded.
        File png = new File(screen.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Host.tap(screen, R.id.submit);
        Host.waitUntil(screen::isFinishing);
        assertEquals(1, mServer.state().uploads.size());
        // The user's image must be /upload/ followed by the only key in the uploads map.
        assertEquals("/upload/" + mServer.state().uploads.keySet().iterator().next(), mServer.state().user("1").u_img);
        assertEquals("上传图像成功", Host.dialog());
    }
}
