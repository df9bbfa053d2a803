/*
 * A Card that shows a title and an image loaded from a URL in card_item_with_img. It links to
 * either an activity class or an Intent, depending on which constructor is used.
 */
package com.zenvevia.yzd.ui.config;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.squareup.picasso.Picasso;

public class CardWithImgBean extends Card {

    private String mTitle;
    private String mImageUrl;

    /**
     * Each constructor sets only one link and leaves the other null, so Card's click handler uses
     * whichever was given.
     */
    public CardWithImgBean(Class link, String title, String imageUrl) {
        setLinkActivityClazz(link);
        mTitle = title;
        mImageUrl = imageUrl;
    }

    public CardWithImgBean(Intent link, String title, String imageUrl) {
        setLinkIntent(link);
        mTitle = title;
        mImageUrl = imageUrl;
    }


    @Override
    protected View initViewData() {
        View view =  getView(R.layout.card_item_with_img);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(mTitle);
        // The URL is loaded as given, with no ROOT_IMAGES prefix. Setter changes show only when
        // initViewData next runs.
        Picasso.with(MyApplication.getContext()).load(mImageUrl).into((ImageView) view.findViewById(R.id.img));
        return view;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
