/*
 * Drives the material screen for a business against a local office backend while logged in as an
 * ordinary user. Tables are filled through the detail web page, photos come from a gallery pick or
 * the camera, and submitting creates or updates a record whose backend state the tests then read
 * back. Child screens are launched from the intents the material screen started, and their results
 * are fed back by hand with receiveResult, because Robolectric does not run that round trip
 * itself. Helpers open the screen, pick a gallery photo through the add-image dialog, and make
 * small one-colour PNGs.
 */
package com.zenvevia.yzd.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevia.yzd.Host;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import backend.OfficeServer;
import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting material (tables, photos from the gallery and the camera); the saved photo list. */
@RunWith(RobolectricTestRunner.class)
public class BookInDatasetActivityTest {
    /**
     * This context is used to build intents, write cache files and grant permissions.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private OfficeServer mServer;

    @Before
    public void setUp() {
        mServer = Host.backend();
        Host.loginAsCommoner();
    }

    @Test
    public void tablesAndPhotosAreSubmittedAndTheRecordShowsInTheResults() throws Exception {
        // The open helper waits until business 11's service window text arrives, so the assertions
        // below see the loaded material.
        BookInDatasetActivity dataset = open(BookInDatasetActivity.newIntent(mApp, "11", "抵押权首次登记"));
        assertEquals("抵押权首次登记", text(dataset.findViewById(R.id.custom_toolbar).findViewById(R.id.title)));
        assertEquals("窗口：1号窗口（抵押登记）", text(dataset.findViewById(R.id.service_window)));
        assertEquals("请准备以下材料：1. 申请人身份证照片；2. 不动产权证书照片；3. 借款合同照片。请拍照上传图片+",
                text(dataset.findViewById(R.id.images_intro)));
        ListView links = (ListView) dataset.findViewById(R.id.table_link_list);
        assertEquals("1、不动产登记申请表\n2、抵押物价值确认书\n3、抵押约定书\n", Host.texts(links));

        // Tapping the first table link starts the detail screen for a result, and the test then
        // launches that screen itself from the intent.
        Host.tap(links.getChildAt(0));
        IntentForResult table = shadowOf(dataset).getNextStartedActivityForResult();
        BookInDetailActivity detail = Host.launch(BookInDetailActivity.class, table.intent);
        WebView page = (WebView) detail.findViewById(R.id.book_in_container);
        // The page URL carries the business id and the table's jsp path, and on a first fill both
        // biaogeData and id are empty.
        assertEquals(UrlConstants.BOOK_IN_BIAOGE_PAGE + "?ywid=11&jumppath=/miniweb/001/w_shenqingbiao.jsp&biaogeData=&id=",
                shadowOf(page).getLastLoadedUrl());
        // Save only asks the page for its data through a javascript: URL. The page's reply comes
        // back through the interface's storage method, which is called here by reflection with
        // form-encoded fields.
        Host.tap(detail, R.id.save);
        assertEquals("javascript:fetchData()", shadowOf(page).getLastLoadedUrl());
        Object js = shadowOf(page).getJavascriptInterface("BookInDetailActivity");
        Method storage = js.getClass().getMethod("storage", String.class);
        storage.setAccessible(true);
        // The same percent-encoded string appears later in the submitted record, after the table
        // key and three colons.
        storage.invoke(js, "sqr=%E5%BC%A0%E4%B8%89&lxdh=13800000001");
        // After storage runs, the detail screen finishes and its result is handed back to the
        // material screen by hand.
        Host.waitUntil(detail::isFinishing);
        shadowOf(dataset).receiveResult(table.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        RecyclerView thumbnails = (RecyclerView) dataset.findViewById(R.id.images_container);
        pickFromGallery(dataset);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        Intent camera = choose(dataset, 1).intent;
        byte[] photo = png(Color.BLUE);
        // The capture intent names an output Uri. Writing the PNG there takes the place of what a
        // camera would save, and RESULT_OK with no data intent leads the screen to read that Uri.
        try (OutputStream out = mApp.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(dataset).receiveResult(camera, Activity.RESULT_OK, null);
        // The thumbnails appear asynchronously, so the test waits until both the gallery photo and
        // the camera photo are shown.
        Host.waitUntil(() -> thumbnails.getChildCount() == 2);

        // The first thumbnail opens the preview on photo 1 of 2. Deleting that photo and going
        // home returns a shorter list, in which only the blue camera photo remains.
        Host.tap(thumbnails.getChildAt(0));
        IntentForResult preview = shadowOf(dataset).getNextStartedActivityForResult();
        ImagePreviewActivity previewScreen = Host.launch(ImagePreviewActivity.class, preview.intent);
        assertEquals("1/2", text(previewScreen.findViewById(R.id.title)));
        shadowOf(previewScreen).clickMenuItem(R.id.delete);
        assertEquals("1/1", text(previewScreen.findViewById(R.id.title)));
        shadowOf(previewScreen).clickMenuItem(android.R.id.home);
        shadowOf(dataset).receiveResult(preview.intent, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        Host.waitUntil(() -> thumbnails.getChildCount() == 1);

        Host.tap(dataset, R.id.submit);
        Host.waitUntil(dataset::isFinishing);
        assertEquals("成功保存登记数据", Host.toast());
        State.Record record = mServer.state().records.get(5);
        assertEquals("11", record.vid);
        assertEquals("shenqingbiao:::sqr=%E5%BC%A0%E4%B8%89&lxdh=13800000001", record.biaogeData);
        // Only the remaining camera photo was uploaded, byte for byte, and the record lists it as
        // /upload/ followed by the backend's key for it.
        assertEquals(1, mServer.state().uploads.size());
        String upload = mServer.state().uploads.keySet().iterator().next();
        assertArrayEquals(photo, mServer.state().uploads.get(upload));
        assertEquals(Collections.singletonList("/upload/" + upload), record.images);

        VerifyResultActivity results = Host.launch(VerifyResultActivity.class);
        // The results screen must list the new record by its id in the 办理业务 line.
        Host.waitUntil(() -> Host.texts(results.findViewById(R.id.verify_result_container)).contains("办理业务(" + record.id + "号)"));
    }

    @Test
    public void savingAModifiedRecordKeepsItsServerPhotosAndUploadsOnlyNewOnes() throws Exception {
        // Record 101 already has one photo on the server, and that photo loads as the first
        // thumbnail.
        BookInDatasetActivity dataset = open(BookInDatasetActivity.newIntent2Modify(mApp, "101", "抵押权首次登记"));
        assertEquals("抵押权首次登记 - 修改", text(dataset.findViewById(R.id.custom_toolbar).findViewById(R.id.title)));
        RecyclerView thumbnails = (RecyclerView) dataset.findViewById(R.id.images_container);
        Host.waitUntil(() -> thumbnails.getChildCount() == 1);
        pickFromGallery(dataset);
        Host.waitUntil(() -> thumbnails.getChildCount() == 2);

        Host.tap(dataset, R.id.submit);
        Host.waitUntil(dataset::isFinishing);
        assertEquals("成功修改登记数据", Host.toast());
        String upload = mServer.state().uploads.keySet().iterator().next();
        assertEquals(1, mServer.state().uploads.size());
        // Only the gallery photo is uploaded, and the existing server path stays in front of the
        // new one in the record's image list.
        assertEquals(Arrays.asList("/upload/sample_a.png", "/upload/" + upload), mServer.state().record("101").images);
    }

    @Test
    public void aTableTypeTheAppDoesNotKnowIsASystemError() {
        // The backend serves a table key that the app does not know and lists it as business 31's
        // fourth link. Tapping that link toasts 系统错误 and starts no screen.
        State.Table unknown = new State.Table();
        unknown.sname = "房屋测绘报告";
        unknown.fields = new HashMap<>();
        mServer.state().tables.put("cehui", unknown);
        mServer.state().businesses.get("31").tables.add("cehui");
        BookInDatasetActivity dataset = open(BookInDatasetActivity.newIntent(mApp, "31", "预购商品房预告登记"));
        ListView links = (ListView) dataset.findViewById(R.id.table_link_list);
        Host.waitUntil(() -> links.getChildCount() == 4);
        // Activities started earlier are cleared, so the null check sees only what this tap
        // started.
        shadowOf(dataset).clearNextStartedActivities();
        Host.tap(links.getChildAt(3));
        assertEquals("系统错误", Host.toast());
        assertNull(shadowOf(dataset).getNextStartedActivity());
    }

    @Test
    public void materialThatDidNotLoadStillTakesASubmitAndPhotos() throws Exception {
        // With the server down the material fails to load and 网络错误 is toasted. Submit still opens
        // a dialog that closes again, and a gallery photo still becomes a thumbnail.
        mServer.stop();
        // The screen is launched directly rather than through open, because the service window
        // text never arrives without the server.
        BookInDatasetActivity dataset = Host.launch(BookInDatasetActivity.class, BookInDatasetActivity.newIntent(mApp, "11", "抵押权首次登记"));
        assertEquals("网络错误", Host.toast());
        Host.tap(dataset, R.id.submit);
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickFromGallery(dataset);
        RecyclerView thumbnails = (RecyclerView) dataset.findViewById(R.id.images_container);
        Host.waitUntil(() -> thumbnails.getChildCount() == 1);
    }

    @Test
    public void deletingTheMiddlePhotoLeavesEachPageShowingItsOwnPhoto() throws Exception {
        // Red, green and blue files are opened in the preview at index 1. After the middle photo
        // is deleted, page 0 must show red and page 1 blue, with no page still showing green.
        List<Uri> photos = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            File file = new File(mApp.getCacheDir(), color + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(png(color));
            }
            photos.add(Uri.fromFile(file));
        }
        ImagePreviewActivity preview = Host.launch(ImagePreviewActivity.class, ImagePreviewActivity.newIntent(mApp, photos, 1));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.images_container);
        assertShows(pager, 1, Color.GREEN);
        shadowOf(preview).clickMenuItem(R.id.delete);
        assertEquals("1/2", text(preview.findViewById(R.id.title)));
        assertShows(pager, 0, Color.RED);
        // The pager jumps without smooth scrolling, so the new page is current at once.
        pager.setCurrentItem(1, false);
        assertEquals("2/2", text(preview.findViewById(R.id.title)));
        assertShows(pager, 1, Color.BLUE);
    }

    /** The pager is on the page, and the photo in view has the colour. */
    private static void assertShows(ViewPager pager, int page, int color) {
        // The photo in view is the pager child whose left edge equals the scroll offset, and its
        // top-left pixel is compared. The check keeps waiting while no such child holds a bitmap
        // or the colour does not match yet.
        assertEquals(page, pager.getCurrentItem());
        Host.waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView photo = (ImageView) pager.getChildAt(i);
                if (photo.getLeft() == pager.getScrollX() && photo.getDrawable() instanceof BitmapDrawable) {
                    return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == color;
                }
            }
            return false;
        });
    }

    private static BookInDatasetActivity open(Intent intent) {
        BookInDatasetActivity dataset = Host.launch(BookInDatasetActivity.class, intent);
        // The service window text is filled only once the business's material has arrived from the
        // backend.
        Host.waitUntil(() -> text(dataset.findViewById(R.id.service_window)).length() > 0);
        return dataset;
    }

    private void pickFromGallery(BookInDatasetActivity dataset) throws Exception {
        // Writes a red PNG to the cache, chooses 从相册选择, checks that a GET_CONTENT intent was
        // started, and answers it with the file's Uri.
        File file = new File(mApp.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED));
        }
        IntentForResult gallery = choose(dataset, 2);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(dataset).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps "add image" and the list item (1 拍照, 2 从相册选择); the intent the app started. */
    private static IntentForResult choose(BookInDatasetActivity dataset, int item) {
        // Item numbers are one-based while the dialog list is zero-based, so item - 1 is passed as
        // both the position and the id.
        Host.tap(dataset, R.id.add_image);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(item == 1 ? "拍照" : "从相册选择", dialog.getListView().getAdapter().getItem(item - 1));
        dialog.getListView().performItemClick(null, item - 1, item - 1);
        IntentForResult started = shadowOf(dataset).getNextStartedActivityForResult();
        assertTrue(started != null);
        return started;
    }

    private static byte[] png(int color) {
        // The 8x8 bitmap is filled with one colour, so any pixel read back identifies which photo
        // is shown.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
