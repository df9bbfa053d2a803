/*
 * Fills a container with groups of cards. Each inner Card array becomes one user_center_big_card
 * LinearLayout with separators between its cards and a bottom margin before the next group. The
 * container is emptied first, so a repeat call replaces the content. For example, [[a,b],[c]]
 * yields two groups holding two views and one view.
 */
package com.zenvevia.yzd.ui.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvevia.yzd.R;

public class CardListConfig {

    public static void load(Context context, ViewGroup viewGroup, Card[][] cards) {
        viewGroup.removeAllViews();
        for (Card[] bigCard : cards) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.user_center_big_card, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.user_separator_height));
            linearLayout.setLayoutParams(params);

            linearLayout.setDividerDrawable(context.getResources().getDrawable(R.drawable.separator_line));
            // SHOW_DIVIDER_MIDDLE draws separators only between cards, not before the first card
            // or after the last.
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            for (int i = 0; i < bigCard.length; ++i) {
                linearLayout.addView(bigCard[i].getView(context));
            }
            viewGroup.addView(linearLayout);
        }
    }

}
