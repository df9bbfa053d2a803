/*
 * Holds a card's title and intro text, while the inherited link setter records which activity the
 * card opens. When the base card asks for its view, it fills a text card layout from the two
 * stored strings.
 */
package com.zenvevia.yzd.ui.config;

import android.view.View;
import android.widget.TextView;

import com.zenvevia.yzd.R;

public class CardWithTextBean extends Card {
    private String mTitle;
    private String mContentIntro;

    /**
     * The link class goes to the inherited setter, so the base card owns the navigation target and
     * only the texts are stored here.
     */
    public CardWithTextBean(Class link, String title, String contentIntro) {
        setLinkActivityClazz(link);
        mTitle = title;
        mContentIntro = contentIntro;
    }

    @Override
    protected View initViewData() {
        // The texts are copied into the views only while this runs, so the setters below change a
        // view only if it is built again.
        View view = getView(R.layout.card_item_with_text);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(mTitle);
        TextView contentIntroTv = (TextView) view.findViewById(R.id.content_intro);
        contentIntroTv.setText(mContentIntro);
        return view;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContentIntro() {
        return mContentIntro;
    }

    public void setContentIntro(String contentIntro) {
        mContentIntro = contentIntro;
    }
}
