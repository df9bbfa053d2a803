/*
 * Full-screen pager over a list of image URIs that lets the user delete images and returns the
 * remaining list. The list arrives as one comma-joined string plus a start position and is split
 * into mUrlList. The same list object is given to the pager adapter, so the adapter's deletions
 * are what onBackPressed reports. mCurrentPosition is shared by the page listener, the adapter and
 * the toolbar title. After any delete, leaving the screen sets result code REQUEST_IMAGES_RESULT
 * with the remaining URIs joined again.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.LogHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AppCompatActivity {
    private static final String CURRENT_POSITION = "position";
    /**
     * Extra key used both for the incoming comma-joined list and for the returned one.
     */
    public static final String IMAGE_URLS = "images";

    /**
     * Passed to setResult as the result code, not used as a request code.
     */
    public static final int REQUEST_IMAGES_RESULT = 2001;

    private ViewPager mImagesContainer;
    private List<Uri> mUrlList;
    private int mCurrentPosition;
    private TextView mTitle;
    /**
     * Set by any delete menu action; only then does onBackPressed set a result.
     */
    private boolean mHasDoDeleteOper;

    public static Intent newIntent(Context context, List<Uri> imageUrls, int currentPosition) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(IMAGE_URLS, printUrls(imageUrls));
        intent.putExtra(CURRENT_POSITION, currentPosition);
        return intent;
    }

    /**
     * Joins the URIs with commas and drops the trailing comma by cutting one character, so [a, b]
     * gives "a,b". The list must hold at least one URI, because an empty builder would ask for
     * substring(0, -1); onBackPressed writes "" itself for an empty list. URIs must not contain
     * commas, since onCreate splits on them.
     */
    private static String printUrls(List<Uri> imageUrls) {
        StringBuilder builder = new StringBuilder();
        for (Uri uri : imageUrls) {
            builder.append(uri).append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // initToolbar must run before setTitle, because it assigns mTitle.
        initToolbar();

        mCurrentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
        String[] array = getIntent().getStringExtra(IMAGE_URLS).split(",");
        mUrlList = new ArrayList<>(array.length);
        for (String url : array) {
            mUrlList.add(Uri.parse(url));
        }

        setTitle();
        mImagesContainer = (ViewPager) findViewById(R.id.images_container);
        mImagesContainer.setAdapter(new ImagePreviewPagerAdapter(mUrlList));
        mImagesContainer.setCurrentItem(mCurrentPosition);
        // Keeping mCurrentPosition in step with the visible page lets deleteCurrent remove the
        // image being shown.
        mImagesContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                setTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
            case R.id.delete :
                mHasDoDeleteOper = true;
                // There are three delete cases. An empty list just leaves the screen. When one
                // image is left, it is removed and the screen closes, so the result carries an
                // empty string. Otherwise the adapter removes the visible image and the screen
                // stays open.
                if (mUrlList.isEmpty()) {
                    onBackPressed();
                } else if (mUrlList.size() == 1) {
                    LogHelper.d("delete 0");
                    mUrlList.remove(0);
                    onBackPressed();
                } else {
                    ImagePreviewPagerAdapter adapter = (ImagePreviewPagerAdapter) mImagesContainer.getAdapter();
                    adapter.deleteCurrent();
                }
                break;
            default :
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.activity_image_preview, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mHasDoDeleteOper) {
            Intent intent = new Intent();
            // The empty case is written directly because printUrls cannot join an empty list.
            if (mUrlList.isEmpty()) {
                intent.putExtra(IMAGE_URLS, "");
            } else {
                intent.putExtra(IMAGE_URLS, printUrls(mUrlList));
            }
            setResult(REQUEST_IMAGES_RESULT, intent);
        }

        super.onBackPressed();
    }

    private void setTitle() {
        // The integer addition runs before the concatenation, so position 2 of 5 images shows
        // "3/5".
        mTitle.setText(mCurrentPosition + 1 + "/" + mUrlList.size());
    }

    private class ImagePreviewPagerAdapter extends PagerAdapter {
        private List<Uri> mImageUrls;
        private boolean isChange;

        public ImagePreviewPagerAdapter(List<Uri> urls) {
            // Holds the activity's list itself, not a copy, so removals here change mUrlList.
            mImageUrls = urls;
        }

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LogHelper.d("ImagePreviewPagerAdapter --> instantiateItem");
            // Each page is a new PhotoView that Picasso fills. The view itself is returned as the
            // page key, and isViewFromObject compares it by identity.
            PhotoView photoView = new PhotoView(MyApplication.getContext());
            photoView.enable();
            Picasso.with(MyApplication.getContext()).load(mImageUrls.get(position)).into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int result;
            // While a delete notifies the pager, every page reports POSITION_NONE, so ViewPager
            // removes and rebuilds them all; at other times pages are POSITION_UNCHANGED.
            if (isChange) {
                result = POSITION_NONE;
            } else {
                result = POSITION_UNCHANGED;
            }
            return result;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Removes the visible URI and steps back one page unless it is already on the first. With
         * three images at position 2, index 2 is removed and the title becomes "2/2". At position
         * 0 the position stays 0 and the former second image is shown. isChange is true only
         * around notifyDataSetChanged, which is when ViewPager queries getItemPosition, so the
         * remaining pages are rebuilt from the shortened list. The jump to mCurrentPosition is
         * made without animation.
         */
        public void deleteCurrent() {
            LogHelper.d("delete " + mCurrentPosition);
            mImageUrls.remove(mCurrentPosition);
            if (mCurrentPosition > 0) {
                mCurrentPosition -= 1;
            }
            isChange = true;
            setTitle();
            notifyDataSetChanged();
            isChange = false;
            mImagesContainer.setCurrentItem(mCurrentPosition, false);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.title);
        setSupportActionBar(toolbar);
        // Shows the up arrow. onOptionsItemSelected handles its android.R.id.home click as a back
        // press, so leaving that way also reports deletes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
