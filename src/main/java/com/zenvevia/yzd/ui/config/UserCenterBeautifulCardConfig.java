/*
 * Shows user-center cards in a four-column grid. The constructor wraps the given array as the only
 * page. addPageCardsIntoContainer installs the grid layout manager and an adapter over that page.
 * The adapter inflates one button per card, and its holder sets the text and icon and wires a
 * click. On a click the holder picks one target, trying the activity class first, then the intent,
 * then a main-page position.
 */
package com.zenvevia.yzd.ui.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.MainActivity;
import com.zenvevia.yzd.utils.DimenHelper;

public class UserCenterBeautifulCardConfig {
    public static final int PAGE_1 = 0;
    /**
     * The outer index is the page, and the constructor fills only index 0.
     */
    private UserCenterCardBean[][] cards;

    public UserCenterBeautifulCardConfig(UserCenterCardBean[] cards) {
        this.cards = new UserCenterCardBean[][]{
                cards
        };
    }

    /**
     * 按照指定的页号将卡片添加到指定的recycler view容器中
     *
     * @param page               第几页
     * @param recyclerViewParent 放置卡片的容器
     */
    public void addPageCardsIntoContainer(Context context, int page, RecyclerView recyclerViewParent) {
        recyclerViewParent.setLayoutManager(new GridLayoutManager(context, 4));
        // Any page other than PAGE_1 becomes 0. Since PAGE_1 is 0, every value resolves to 0; for
        // example, page 3 becomes 0, so cards[page] stays in range.
        page = page == PAGE_1 ? page : 0;
        recyclerViewParent.setAdapter(new CardsAdapter(cards[page]));
    }

    private class CardsAdapter extends RecyclerView.Adapter<CardsHolder> {
        private UserCenterCardBean[] mCards;

        public CardsAdapter(UserCenterCardBean[] cards) {
            mCards = cards;
        }

        @Override
        public CardsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_beautiful_card_item, null);
            // The holder keeps the parent's context because clicks later start activities from it.
            return new CardsHolder(parent.getContext(), view);
        }

        @Override
        public void onBindViewHolder(CardsHolder holder, int position) {
            holder.bind(mCards[position]);
        }

        @Override
        public int getItemCount() {
            return mCards.length;
        }
    }

    private class CardsHolder extends RecyclerView.ViewHolder {

        private Context mContext;

        public CardsHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
        }

        public void bind(final UserCenterCardBean card) {
            // The root of the item layout must be a Button, or this cast throws.
            Button itemView = (Button) this.itemView;
            itemView.setText(card.getText());

            Drawable drawable = this.itemView.getResources().getDrawable(card.getIconResId());
            // setCompoundDrawables draws with the bounds already set on the drawable, so the 30dp
            // by 23dp bounds must be applied first. The icon then sits above the text.
            Rect rect = new Rect(0, 0, DimenHelper.dp2px(this.itemView.getContext(), 30), DimenHelper.dp2px(this.itemView.getContext(), 23));
            drawable.setBounds(rect);
            itemView.setCompoundDrawables(null, drawable, null, null);

            EventRegisterHelper.with(itemView).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A class link wins over everything else. With no class, the intent is used,
                    // and then the main-page position. A card with none of these ignores the
                    // click.
                    if (card.getLinkActivityClazz() == null) {
                        if (card.getLinkIntent() != null) {
                            mContext.startActivity(card.getLinkIntent());
                        } else if (card.isLinkMain()) {
                            // This cast needs the parent's context to be an Activity.
                            MainActivity.go((Activity) mContext, card.getPosition());
                        }
                    } else {
                        Intent intent = new Intent(mContext, card.getLinkActivityClazz());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}
