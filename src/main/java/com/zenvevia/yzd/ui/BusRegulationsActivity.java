/*
 * Shows the handling-procedure screen as a single drawable image, loaded through Picasso in
 * RGB_565, which uses half the memory per pixel of ARGB_8888.
 */
package com.zenvevia.yzd.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenvevia.yzd.R;
import com.squareup.picasso.Picasso;

public class BusRegulationsActivity extends BaseActivity {

    private ImageView mBusRegulationsImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_regulations);
        setTopTitle("办理流程");

        mBusRegulationsImage = (ImageView) findViewById(R.id.bus_regulations_image);

        Picasso.with(this)
                .load(R.drawable.bus_regulations)
                .config(Bitmap.Config.RGB_565)
                .into(mBusRegulationsImage);

    }
}
