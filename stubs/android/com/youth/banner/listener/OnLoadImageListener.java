// Stand-in for the banner library's image-loading callback (com.youth.banner), which no registry
// serves. Only the member the app calls is here.
package com.youth.banner.listener;

import android.widget.ImageView;

public interface OnLoadImageListener {
    void OnLoadImage(ImageView view, Object url);
}
