/*
 * Attaches click handling to a target through the repeat-click wrapper. with() captures a View or
 * a Spannable, and each register call wraps the listener or span. It installs the wrapper only
 * when the target has the matching type and does nothing otherwise.
 */
package com.zenvevia.common.utils;

import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvevia.common.listener.VoidRepeatClickListener;

public class EventRegisterHelper {
    private Object mObject;

    private EventRegisterHelper(Object object) {
        mObject = object;
    }

    public static EventRegisterHelper with(Object object) {
        return new EventRegisterHelper(object);
    }

    public void register(View.OnClickListener listener) {
        if (mObject instanceof View) {
            ((View) mObject).setOnClickListener(new VoidRepeatClickListener(listener));
        }
    }

    public void register(ClickableSpan span, int start, int end, int flag) {
        if (mObject instanceof Spannable) {
            ((Spannable) mObject).setSpan(new VoidRepeatClickListener(span), start, end, flag);
        }
    }
}
