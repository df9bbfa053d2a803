/*
 * Converts dp to pixels with the display density and reads the screen size. It uses either a given
 * Context or the application context from MyApplication. It also resizes a TextView's compound
 * drawables.
 */
package com.zenvevia.yzd.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zenvevia.yzd.MyApplication;

public class DimenHelper {

    public static int dp2px(int dp) {
        return dp2px(MyApplication.getContext(), dp);
    }

    public static int dp2px(Context context, int dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 is 27.5, plus 0.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp() {
        DisplayMetrics metrics = MyApplication.getContext().getResources().getDisplayMetrics();
        // Truncates: 1080 px at density 2.75 is 392.7, so the result is 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static void resizeDrawable(TextView view, int index, int sizeDp) {
        resizeDrawable(view, index, sizeDp, sizeDp);
    }

    /**
     * 调整TextView复合图标的尺寸
     *
     * @param index 0 左，1 上，2 右，3 下
     */
    public static void resizeDrawable(TextView view, int index, int widthDp, int heightDp) {
        Drawable[] drawables = view.getCompoundDrawables();
        // A side with no drawable is left alone; an index outside 0 to 3 throws.
        if (drawables[index] != null) {
            drawables[index].setBounds(0, 0, dp2px(view.getContext(), widthDp), dp2px(view.getContext(), heightDp));
            // Setting the drawables again applies the new bounds; setCompoundDrawables uses the
            // bounds as set, not the intrinsic size.
            view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
