/*
 * Shows one line at a time from a list, each as its toString(), and slides the next one up into
 * place on a timer. setTextList resets to the first item with no animation. startAutoScroll then
 * posts a task on the Handler that advances the shared index, wraps at the end and posts itself
 * again after the still time. A tap reports that same index to the listener, so the position given
 * is the one the scroll task last set.
 */
package com.zenvevia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滚动的单行文字轮播（新闻标题），每项显示其toString()
 */
public class VerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private List<?> mTextList = new ArrayList<>();
    private int mCurrentIndex;
    /**
     * Milliseconds each line stays before the next one slides in. It is read at each re-post, so a
     * change takes effect from the next step.
     */
    private long mTextStillTime = 3000;
    private OnItemClickListener mOnItemClickListener;
    private final Handler mHandler = new Handler();
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last item; with 3 items the index runs 1, 2, 0, 1.
            // startAutoScroll posts this task only when there are two or more items.
            mCurrentIndex = (mCurrentIndex + 1) % mTextList.size();
            setText(mTextList.get(mCurrentIndex).toString());
            // Posting itself again from run keeps the cycle going until stopAutoScroll removes the
            // pending callback.
            mHandler.postDelayed(this, mTextStillTime);
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the list is empty, because no item exists at
                // mCurrentIndex.
                if (mOnItemClickListener != null && !mTextList.isEmpty()) {
                    mOnItemClickListener.onItemClick(mCurrentIndex);
                }
            }
        });
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        return textView;
    }

    /**
     * Keeps the given list itself, not a copy. setCurrentText shows the first item without the
     * switch animation, and a scroll already running continues with the new list.
     */
    public void setTextList(List<?> textList) {
        mTextList = textList;
        mCurrentIndex = 0;
        if (!textList.isEmpty()) {
            setCurrentText(textList.get(0).toString());
        }
    }

    /**
     * Styles every child TextView made by makeView, so later switches show the same size, padding
     * and colour. It only reaches the children that exist when it is called.
     */
    public void setText(float textSizeSp, int padding, int textColor) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(textColor);
        }
    }

    public void setTextStillTime(long time) {
        mTextStillTime = time;
    }

    /**
     * The new line enters from one full view height below and the old one leaves to one height
     * above, both over animDuration milliseconds, which gives the upward scroll.
     */
    public void setAnimTime(long animDuration) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Throws if the list is empty, because index 0 then has no item.
     */
    public Object getCurrentItem() {
        return mTextList.get(mCurrentIndex);
    }

    /**
     * 列表为空时不滚动；重复调用不会叠加
     */
    public void startAutoScroll() {
        stopAutoScroll();
        if (mTextList.size() > 1) {
            // The first step comes after one full still time, not at once.
            mHandler.postDelayed(mScrollTask, mTextStillTime);
        }
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }
}
