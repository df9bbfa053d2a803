/*
 * Lets the user replace one image on their profile. The old image loads from a URL extra, and
 * tapping the preview asks the base class to pick a new one. Submitting uploads the chosen file.
 * The path the server returns is then written by reflection into the named field of the current
 * user, and the user info is sent to the server. The two requests run in order, and the second
 * starts from the first one's result. When it succeeds, the screen shows a dialog and goes back.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BaseLoadImageActivity;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.ReflectHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageModifyActivity extends BaseLoadImageActivity {
    private static final String TITLE_KEY = "title";
    private static final String USER_IMAGE_FIELD_NAME = "imageField";
    private static final String OLD_IMAGE_URL_KEY = "old";
    private static final String UPLOAD_URL_KEY = "upload";


    private ImageView mOverview;
    private Button mSubmitButton;
    /**
     * Stays null until the base class reports a picked image, and submit checks it for that
     * reason.
     */
    private Uri mImageUri;

    /**
     * The field name must match a field of User, because the upload result is later written into
     * it by reflection.
     */
    public static Intent newIntent(Context context, String title, String oldImageUrl, String uploadUrl, String userImageField) {
        Intent intent = new Intent(context, ImageModifyActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(OLD_IMAGE_URL_KEY, oldImageUrl);
        intent.putExtra(UPLOAD_URL_KEY, uploadUrl);
        intent.putExtra(USER_IMAGE_FIELD_NAME, userImageField);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_modify);
        initView();
    }

    @Override
    protected void onLoadImageFinish(Uri imageUri) {
        mImageUri = imageUri;
        Picasso.with(this).load(imageUri).into(mOverview);
    }

    private void initView() {
        mOverview = (ImageView) findViewById(R.id.overview);
        mSubmitButton = (Button) findViewById(R.id.submit);
        setTopTitle(getIntent().getStringExtra(TITLE_KEY));
        Picasso.with(this).load(getIntent().getStringExtra(OLD_IMAGE_URL_KEY)).into(mOverview);

        EventRegisterHelper.with(mOverview).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageGuide();
            }
        });

        EventRegisterHelper.with(mSubmitButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageUri == null) {
                    showDialog("请选择图片");
                } else {
                    showIndicatorDialog("保存图片...");
                    File file = getFile(mImageUri);
                    // If no file can be made from the URI, the indicator closes and the failure is
                    // only logged, so the user sees no message.
                    if (file == null) {
                        cancelIndicatorDialog();
                        LogHelper.d("系统错误");
                    } else {
                        simpleRequest(REQUEST_UPLOAD_IMAGE, UrlConstants.UPLOAD_IMAGE, file);
                    }
                }
            }
        });
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (REQUEST_UPLOAD_IMAGE == requestCode) {
            cancelIndicatorDialog();
            User user = SessionHelper.currentUser(this);
            String field = getIntent().getStringExtra(USER_IMAGE_FIELD_NAME);
            // The server's reply is taken as a path under ROOT_IMAGES; a reply of "a.png" stores
            // ROOT_IMAGES + "a.png" in the chosen field.
            ReflectHelper.setField(user, field, UrlConstants.ROOT_IMAGES + data);
            // The second request is sent only after the upload result has been written into the
            // user, so it carries the new image path with "user." prefixed keys.
            simpleFetchDataFromServer(REQUEST_MODIFY, UrlConstants.USER_INFO_MODIFY, user.getRequestSubmitData("user."));
        } else if (REQUEST_MODIFY == requestCode) {
            showDialog("上传图像成功");
            onBackPressed();
        }
    }
}
