/*
 * Enters or edits a record of table data and images for one variable. onCreate picks new or modify
 * mode from the extras and fetches matching data, and bindData fills the window label, the table
 * link list, the intro text and the image grid. Each table link opens BookInDetailActivity, whose
 * result is stored per type in mTableDataMap. On submit, local images are uploaded one at a time,
 * each upload response triggering the next. Then putDataToServer sends the joined table data and
 * image paths. mImageUrlList is one list shared by the grid adapter, the preview screen and
 * submit.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.BusConstants;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.ToastHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookInDatasetActivity extends BaseLoadImageActivity {
    private static final String EXTRA_VID = "vid";
    private static final String EXTRA_DJ_ID = "djId";
    private static final String EXTRA_IS_MODIFY = "modify";
    private static final String EXTRA_VNAME = "vname";
    /**
     * These codes tag both server requests, answered in onSimpleFetchDataResult, and started
     * activities; only REQUEST_TABLE_DATA and REQUEST_IMAGE_PREVIEW go to startActivityForResult.
     */
    private static final int REQUEST_MODIFY = 1001;
    private static final int REQUEST_BOOK_IN = 1002;
    /**
     * Given by the extra in new mode; in modify mode it is filled from the response's variable.id
     * in bindData.
     */
    private String mVid;
    /**
     * Set only in modify mode; stays null for a new entry but is still passed to
     * BookInDetailActivity.
     */
    private String mDjId;
    private boolean mIsModify;
    private static final int REQUEST_TABLE_DATA = 1003;
    private static final int REQUEST_SAVE_OPER = 1004;
    private static final int REQUEST_MODIFY_OPER = 1005;
    private static final int REQUEST_UPLOAD_IMAGE = 1006;
    private static final int REQUEST_IMAGE_PREVIEW = 1007;

    /**
     * Starts a new entry: no record id and no modify flag, so onCreate fetches the variable's
     * detail.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull String vid, @NonNull String vname) {
        Intent intent = new Intent(context, BookInDatasetActivity.class);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_VNAME, vname);
        return intent;
    }

    /**
     * Starts editing an existing record by its id; no vid is sent, so it comes from the server
     * response.
     */
    public static Intent newIntent2Modify(@NonNull Context context, @NonNull String djId, @NonNull String vname) {
        Intent intent = new Intent(context, BookInDatasetActivity.class);
        intent.putExtra(EXTRA_DJ_ID, djId);
        intent.putExtra(EXTRA_VNAME, vname);
        intent.putExtra(EXTRA_IS_MODIFY, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_in_dataset);
        mVid = getIntent().getStringExtra(EXTRA_VID);
        mDjId = getIntent().getStringExtra(EXTRA_DJ_ID);
        mIsModify = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);
        setTopTitle(getIntent().getStringExtra(EXTRA_VNAME) + (mIsModify ? " - 修改" : ""));

        // Views must be bound before either fetch, since bindData writes into them.
        initView();
        if (mIsModify) {
            fetchData4Modify();
        } else {
            fetchData4BookIn();
        }
    }

    // 添加新加载的图片
    @Override
    protected void onLoadImageFinish(Uri imageUri) {
        // The adapter is null until showImages has run on a non-empty list.
        ImageAdapter adapter = (ImageAdapter) mImagesContainer.getAdapter();
        mImageUrlList.add(imageUri);
        if(adapter == null){
            LogHelper.d("showImages");
            showImages(mImageUrlList);
        } else{
            // The adapter holds the same list object as mImageUrlList, so the add above is already
            // visible; with 3 images the new one is announced at index 2.
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogHelper.d("BookInDatasetActivity --> onBackPressed");
    }

    private TextView mServiceWindow;
    private ListView mTableLinkList;
    private TextView mImagesIntro;
    private RecyclerView mImagesContainer;
    /**
     * Every shown image: server images (ROOT_IMAGES plus a path containing "/upload") and local
     * URIs not yet uploaded.
     */
    private List<Uri> mImageUrlList = new ArrayList<>();
    /**
     * The local images still to upload, recomputed from mImageUrlList on each submit.
     */
    private List<Uri> mNewImagesUriList = new ArrayList<>();
    private TextView mAddImage;
    private Button mSubmit;
    private void initView() {
        mServiceWindow = (TextView) findViewById(R.id.service_window);
        mTableLinkList = (ListView) findViewById(R.id.table_link_list);
        mImagesIntro = (TextView) findViewById(R.id.images_intro);
        mImagesContainer = (RecyclerView) findViewById(R.id.images_container);
        mAddImage = (TextView) findViewById(R.id.add_image);
        EventRegisterHelper.with(mAddImage).register(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImageGuide();
                }
            }
        );
        mSubmit = (Button) findViewById(R.id.submit);
        EventRegisterHelper.with(mSubmit).register(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 过滤已经上传到服务器上的资源
                    mNewImagesUriList = fetchLocalImageUris(mImageUrlList);
                    // With only server images, uploadImagesToServer finds nothing left and goes
                    // straight on to putDataToServer.
                    if(CheckUtils.isEmptyList(mImageUrlList)){
                        putDataToServer();
                    } else{
                        uploadImagesToServer();
                    }
                }
            }
        );
    }

    /**
     * Paths returned by each successful upload, in upload order, joined into "urls" by
     * printImageUrls.
     */
    private List<String> mImageUrls = new ArrayList<>();
    /**
     * An image counts as local when its path has no "/upload"; a content URI is kept, while a
     * server URL like .../upload/a.jpg is dropped.
     */
    private List<Uri> fetchLocalImageUris(List<Uri> arr) {
        List<Uri> localImageUris;
        if(CheckUtils.isEmptyList(arr)){
            localImageUris = new ArrayList<>(0);
        } else{
            localImageUris = new ArrayList<>();
            for(Uri uri : arr) {
                if(uri.getPath().indexOf("/upload") < 0){
                    localImageUris.add(uri);
                }
            }
        }
        return localImageUris;
    }

    private String printImageUrls() {
        // 上传的图片, 包含两部分, 一部分是从服务器返回的数据, 一部分是新添加的上传到服务器的数据
        String urls = "";
        // 从服务器返回的数据
        for(Uri url : mImageUrlList){
            // Keeps the path from "/upload" on, so "/files/upload/a.jpg" adds "/upload/a.jpg,".
            int i = url.getPath().indexOf("/upload");
            if(i >= 0){
                urls += url.getPath().substring(i) + ",";
            }
        }

        // 新添加上传的数据
        for(String url : mImageUrls){
            urls += url + ",";
        }

        // Drops the trailing comma: "/upload/a.jpg,/upload/b.jpg," becomes
        // "/upload/a.jpg,/upload/b.jpg"; no images gives "".
        if(urls.length() > 1) {
            urls = urls.substring(0, urls.length() - 1);
        }
        return urls;
    }

    // 保存数据
    private void putDataToServer() {
        // The dialog is closed in onSimpleFetchDataResult or onSimpleFetchDataFail.
        showIndicatorDialog("保存数据");
        String biaogeData = "";

        biaogeData = printBiaogeData(biaogeData);

        String urls = printImageUrls();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("biaogeData", biaogeData);
        params.put("urls", urls);
        // Modify sends the record id to BOOK_IN_MODIFY; a new entry sends variableId to
        // BOOK_IN_SAVE.
        if(mIsModify){
            params.put("id", mDjId);
            simpleFetchDataFromServer(REQUEST_MODIFY_OPER, UrlConstants.BOOK_IN_MODIFY, params);
        } else {// 登记
            params.put("variableId", mVid);
            simpleFetchDataFromServer(REQUEST_SAVE_OPER, UrlConstants.BOOK_IN_SAVE, params);
        }
    }

    @NonNull
    private String printBiaogeData(String biaogeData) {
        if(!mTableDataMap.isEmpty()){
            for(Map.Entry<String, String> data : mTableDataMap.entrySet()){
                if(CheckUtils.isEmpty(biaogeData)){
                    biaogeData = data.getKey() + ":::" + data.getValue();
                } else{
                    biaogeData += ";;;" + data.getKey() + ":::" + data.getValue();
                }
            }
        }
        return biaogeData;
    }

    /**
     * Index of the next image in mNewImagesUriList; it advances before each request and steps back
     * on an upload exception.
     */
    private int mUploadImagePosition;
    private boolean isUploadImage;
    /**
     * Each successful upload response calls this again. With 2 new images: index 0 shows "1/2",
     * index 1 shows "2/2", then 2 >= 2 posts the form.
     */
    private void uploadImagesToServer() {
        LogHelper.d("call uploadImagesToServer");
        isUploadImage = true;
        if(mUploadImagePosition >= mNewImagesUriList.size()){
            isUploadImage = false;
            LogHelper.d("uploadImagesFinish");
            putDataToServer();
        } else{
            showIndicatorDialog("上传图片 " + (mUploadImagePosition + 1) + "/" + mNewImagesUriList.size());
            Uri uri = mNewImagesUriList.get(mUploadImagePosition++);
            File file = getFile(uri);
            // Without a file the chain stops here and the form is not sent.
            if(file == null){
                cancelIndicatorDialog();
            } else{
                simpleRequest(REQUEST_UPLOAD_IMAGE, UrlConstants.UPLOAD_IMAGE, file);
            }
        }
    }

    @Override
    protected void onSimpleFetchDataException(int requestCode) {
        super.onSimpleFetchDataException(requestCode);
        // Stepping the index back makes the next submit resend the same image. An empty upload
        // response also lands here.
        if(requestCode == REQUEST_UPLOAD_IMAGE){
            --mUploadImagePosition;
            ToastHelper.show("上传图片失败, 请再次尝试");
            cancelIndicatorDialog();
        }
    }

	/**
	 * Table type to the data string returned by BookInDetailActivity; bindData replaces it with an
	 * empty map.
	 */
	private Map<String, String> mTableDataMap = new HashMap<>();
	
    /**
     * Expects a "variable" object and a "bookInList" array, plus an "images" array in modify mode.
     */
    private void bindData(JsonObject data) {
        LogHelper.d("-->bindData");
        JsonObject variable = data.getAsJsonObject("variable");
        String serviceWindowName = JsonHelper.getString(variable, "chuangkouName");
        String imagesIntroText = JsonHelper.getString(variable, "content");
		if(CheckUtils.isEmpty(mVid)){
			mVid = JsonHelper.getString(variable, "id");
		}

        JsonArray bookInArray = data.getAsJsonArray("bookInList");

		mServiceWindow.setText("窗口：" + serviceWindowName);
        List<JsonObject> bookInList = JsonHelper.transformList(bookInArray);
		// Any table data stored before the response arrived is dropped here.
		mTableDataMap = new HashMap<>(bookInList.size());
        ListAdapter tableLinkAdapter = new TableLinkAdapter(this, R.layout.item_book_in_table_link, bookInList);
        mTableLinkList.setAdapter(tableLinkAdapter);

        if (mIsModify) {
            bindSpecialData4Modify(imagesIntroText);
            JsonArray imagesArray = data.getAsJsonArray("images");
            bindImagesData(imagesArray);
        } else {
            bindSpecialData4BookIn(imagesIntroText);
            bindImagesData(null);
        }
    }

    private void bindImagesData(JsonArray imagesArray) {
        List<Uri> imageUrls;
        if(imagesArray == null){
            imageUrls = new ArrayList<>();
        } else{
            imageUrls = new ArrayList<>(imagesArray.size());
            for(int i = 0; i < imagesArray.size(); i ++){
                JsonObject data = imagesArray.get(i).getAsJsonObject();
                String url = data.getAsJsonPrimitive("url").getAsString();
                imageUrls.add(Uri.parse(UrlConstants.ROOT_IMAGES + url));
            }
        }
        // Images added before the data arrived stay, after the server's ones.
        imageUrls.addAll(mImageUrlList);
        // After this the field and the new adapter share one list, which the in-place updates
        // elsewhere rely on.
        mImageUrlList = imageUrls;
        showImages(imageUrls);
    }

    // 显示图片
    private void showImages(List<Uri> imageUrls){
        // An empty list sets no adapter, so onLoadImageFinish later builds the grid through this
        // method.
        if(!imageUrls.isEmpty()) {
            int screenWidthDp = DimenHelper.getScreenWidthDp();
            // One column per 100dp of width, matching the 100dp tiles, so a 360dp screen gets 3
            // columns.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, screenWidthDp / 100);
            mImagesContainer.setLayoutManager(layoutManager);
            mImagesContainer.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = DimenHelper.dp2px(12);
                    super.getItemOffsets(outRect, view, parent, state);
                }
            });// 图片下方间隔

            if (mIsModify) {
                mImagesContainer.setAdapter(new ImageAdapter(imageUrls));
            } else {
                mImagesContainer.setAdapter(new ImageAdapter(imageUrls));
            }
        }
    }

    private void bindSpecialData4Modify(String imagesIntroText) {
        // Removes <br> and $uploadImage, then doubles the four-character text backslash r
        // backslash n, not a real line break.
        String content = imagesIntroText.replaceAll("(<br>)|(\\$uploadImage)", "").replace("\\r\\n", "\\r\\n\\r\\n");
        mImagesIntro.setText(content);
    }

    private void bindSpecialData4BookIn(String imagesIntroText) {
        LogHelper.d("-->bindSpecialData4BookIn");
        // In new mode each $uploadImage becomes a tappable prompt that opens the image picker.
        String content = imagesIntroText.replace("<br>", "");
        String key = "请拍照上传图片+";
        content = content.replaceAll("\\$uploadImage", key);
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);

        int pos = 0;
        int len = key.length();

        int pos2 = pos;
        // Styles and links each occurrence, resuming after it; for "A请拍照上传图片+B", pos is 1 and pos2
        // is 1 + 8 = 9.
        while (true) {
            pos = content.indexOf(key, pos2);
            if (pos < 0) {
                break;
            }
            pos2 = pos + len;
            spannable.setSpan(new UnderlineSpan(), pos, pos2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#5399de")), pos, pos2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            EventRegisterHelper.with(spannable).register(new UploadImageLinkClickable(), pos, pos2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        mImagesIntro.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mImagesIntro.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
    private void fetchData4Modify() {
        simpleFetchDataFromServer(REQUEST_MODIFY, UrlConstants.BOOK_IN_TO_MODIFY + "?id=" + mDjId);
    }

    private void fetchData4BookIn() {
        simpleFetchDataFromServer(REQUEST_BOOK_IN, UrlConstants.BOOK_IN_YW_DETAIL + "?id=" + mVid);
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        // Uploads only move on with a non-empty path.
        if(requestCode == REQUEST_UPLOAD_IMAGE){
            // Only a non-empty path moves on to the next image; an empty one counts as a failed
            // upload.
            if(!CheckUtils.isEmpty(data)) {
                LogHelper.d("response image path : " + data.trim());
                mImageUrls.add(data.trim());
                uploadImagesToServer();// 上传下一组
            } else {
                onSimpleFetchDataException(requestCode);
            }
        } else if(requestCode == REQUEST_SAVE_OPER) {
            ToastHelper.show("成功保存登记数据");
            LogHelper.d("save finish");
            cancelIndicatorDialog();
            // The record is saved, so the screen is closed.
            onBackPressed();// 保存成功则自动退出
        } else if(requestCode == REQUEST_MODIFY_OPER){
            ToastHelper.show("成功修改登记数据");
            LogHelper.d("save finish");
            cancelIndicatorDialog();
            onBackPressed();
        } else if (requestCode == REQUEST_MODIFY || requestCode == REQUEST_BOOK_IN) { // 数据获取
            JsonObject jsonObject;
            try {
                // A response that won't parse is only logged, leaving the views unfilled.
                jsonObject = new JsonParser().parse(data).getAsJsonObject();
            } catch (Exception e) {
                LogHelper.d(e);
                return;
            }
            bindData(jsonObject);
        }
    }

    @Override
    protected void onSimpleFetchDataFail(int requestCode, String cause) {
        super.onSimpleFetchDataFail(requestCode, cause);
        cancelIndicatorDialog();
        ToastHelper.show(cause);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The preview returns the remaining URLs joined by commas, and they replace the shared
        // list in place.
        if(requestCode == REQUEST_IMAGE_PREVIEW && resultCode == ImagePreviewActivity.REQUEST_IMAGES_RESULT){
            if(data == null){
                return;
            }
            String urls = data.getStringExtra(ImagePreviewActivity.IMAGE_URLS);
            if(urls == null){
                return;
            }
            LogHelper.d("receive urls : " + urls);
            mImageUrlList.clear();
            if(CheckUtils.isEmpty(urls)){
                // The preview starts only from an image tile, so an adapter exists here; an empty
                // string empties the grid.
                mImagesContainer.getAdapter().notifyDataSetChanged();
                return;
            }
            String[] arr = urls.split(",");
            LogHelper.d("urls length : " + arr.length);
            for(String url : arr){
                mImageUrlList.add(Uri.parse(url));
            }
            mImagesContainer.getAdapter().notifyDataSetChanged();
        }
        // super is skipped for every table-data result and for any RESULT_CODE_TABLE_DATA.
        if(requestCode != REQUEST_TABLE_DATA && resultCode != BookInDetailActivity.RESULT_CODE_TABLE_DATA) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Any result carrying both extras is stored whatever its request code, replacing earlier
        // data for the same type.
        if(data != null) {
            String type = data.getStringExtra(BookInDetailActivity.TYPE);
            String tableData = data.getStringExtra(BookInDetailActivity.TABLE_DATA);
            if(CheckUtils.hasEmpty(type, tableData)){
                return;
            }
            LogHelper.d("type : " + type);
            LogHelper.d("data : " + tableData);
            mTableDataMap.put(type, tableData);
        }
    }

    /**
     * Holds the caller's list rather than a copy, so changes made through mImageUrlList show after
     * a notify call.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        private List<Uri> mImageUrls;
        private boolean isShowAddIcon;

        public ImageAdapter(List<Uri> imageUrls) {
            mImageUrls = imageUrls;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_image_01, null);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.bind(mImageUrls.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mImageUrls.size();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder{

        public ImageHolder(View itemView) {
            super(itemView);
        }

        public void bind(final Uri uri, final int position) {
            LogHelper.d("bind " + position + " ; " + uri);
            // Tiles are decoded at 100dp square in RGB_565, two bytes per pixel instead of four.
            int imageSize = DimenHelper.dp2px(100);
            Picasso.with(MyApplication.getContext())
                .load(uri)
                .resize(imageSize, imageSize).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.placehodler_01).error(R.drawable.placehodler_01)
                .into((ImageView) itemView);
            // 点击进入图片预览界面
            EventRegisterHelper.with(itemView).register(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview gets the whole list and the tapped index; its result comes
                        // back in onActivityResult.
                        Intent intent = ImagePreviewActivity.newIntent(BookInDatasetActivity.this, mImageUrlList, position);
                        startActivityForResult(intent, REQUEST_IMAGE_PREVIEW);
                    }
                }
            );
        }
    }

    /**
     * Shows each table as an underlined, 1-based row such as "1、name" and opens its detail screen
     * on tap.
     */
    private class TableLinkAdapter extends ArrayAdapter<JsonObject> {
        private List<JsonObject> mDataList;

        private TableLinkAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<JsonObject> objects) {
            super(context, resource, objects);
            mDataList = objects;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            final JsonObject data = mDataList.get(position);
            final String text = (position + 1) + "、" + JsonHelper.getString(data, "sname");
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            EventRegisterHelper.with(textView).register(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String type = JsonHelper.getString(data, "type");
                        // The path is built before the check below; an unknown type stops at that
                        // check.
                        String jumpPath = "/miniweb/001/" + BusConstants.BIAOGE_FILE_TABLE_MAP.get(type);
                        if(CheckUtils.hasEmpty(type, BusConstants.BIAOGE_FILE_TABLE_MAP.get(type))){
                            LogHelper.d("type invalid");
                            ToastHelper.show(MyApplication.getContext(), "系统错误");
                            return;
                        }
						// Stored data gets its "type:::" prefix back, the same key:::value form
						// printBiaogeData sends; it stays null before the first edit.
						String biaogeData = mTableDataMap.get(type);
						if(biaogeData != null){
							biaogeData = type + ":::" + biaogeData;
						}
                        Intent intent = BookInDetailActivity.newIntent(BookInDatasetActivity.this, mVid,
                            type, jumpPath, biaogeData, mDjId);
                        // The detail screen's TYPE and TABLE_DATA come back through
                        // onActivityResult into mTableDataMap.
                        startActivityForResult(intent, REQUEST_TABLE_DATA);
                    }
                }
            );
            return textView;
        }
    }

    /**
     * Gives the intro's prompt text the same action as the add-image button.
     */
    private class UploadImageLinkClickable extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            loadImageGuide();
        }
    }
}
