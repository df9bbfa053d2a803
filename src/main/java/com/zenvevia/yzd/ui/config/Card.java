/*
 * Base class for clickable cards. Subclasses build their view in initViewData, and the public
 * getView wraps that view in a click that starts either a fixed activity class or a stored Intent.
 * Each getView call runs initViewData again, and the protected getView helper inflates a layout at
 * a standard row height.
 */
package com.zenvevia.yzd.ui.config;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;

public abstract class Card {

    private Class mLinkActivityClazz;
    private Intent mLinkIntent;

    /**
     * Called on every getView(Context), so each call should return a new view that has not yet
     * been attached.
     */
    protected abstract View initViewData();

    /**
     * 给View设置点击事件: mLinkActivityClazz不为空时启动该Activity,<br/>
     * 否则启动mLinkIntent;两者都为空时不做处理
     */
    public View getView(@NonNull final  Context context) {
        View view = initViewData();
        EventRegisterHelper.with(view).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link fields are read when the click happens, so setters called after getView
                // still take effect. The class takes precedence over the Intent.
                if (mLinkActivityClazz == null) {
                    if (mLinkIntent != null) {
                        context.startActivity(mLinkIntent);
                    }
                } else {
                    Intent intent = new Intent(context, mLinkActivityClazz);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Inflating with no parent drops the root's XML layout params. They are replaced with full
     * width and user_item_common_height as the height.
     */
    protected View getView(@LayoutRes int layout) {
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getContext());
        View view = inflater.inflate(layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                inflater.getContext().getResources().getDimensionPixelSize(R.dimen.user_item_common_height));
        view.setLayoutParams(layoutParams);
        return view;
    }

    public Class getLinkActivityClazz() {
        return mLinkActivityClazz;
    }

    public void setLinkActivityClazz(Class linkActivityClazz) {
        mLinkActivityClazz = linkActivityClazz;
    }

    public Intent getLinkIntent() {
        return mLinkIntent;
    }

    public void setLinkIntent(Intent linkIntent) {
        mLinkIntent = linkIntent;
    }
}
