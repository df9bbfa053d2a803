// Stand-in for the banner library's Banner view (com.youth.banner), which no registry serves.
// It shows the given images one after another, each loaded into its ImageView by the listener.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.youth.banner.listener.OnLoadImageListener;

public class Banner extends ViewFlipper {
    private static final int FLIP_INTERVAL = 3000;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImages(Object[] images, OnLoadImageListener listener) {
        removeAllViews();
        for (Object image : images) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.OnLoadImage(view, image);
        }
        setFlipInterval(FLIP_INTERVAL);
        startFlipping();
    }
}
