/*
 * Shows the static "about the platform" screen. It sets the layout and the top title, and fetches
 * no data.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.os.Bundle;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.BaseActivity;

public class PlatformInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_info);
        setTopTitle("关于平台");
    }
}
