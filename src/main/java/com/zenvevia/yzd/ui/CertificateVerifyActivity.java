/*
 * Reuses the progress-query layout for certificate authenticity checks and hides its manual query
 * group, so scanning a QR code is the only input. onScanResult opens scan text that begins with
 * http in HtmlViewActivity and shows any other non-empty text in place of the placeholder.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.CheckUtils;

public class CertificateVerifyActivity extends BaseQrScanActivity {

    private TextView mPlaceholderText;
    private ImageView mPlaceholderImage;
    private Button mQrScanButton;
    private View mQueryGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_progress);
        setTopTitle("证书(证明)真伪查验");

        mQueryGroup = findViewById(R.id.query_group);
        // Only the typed-number query group is hidden; the scan button and placeholder from the
        // same layout stay in use.
        mQueryGroup.setVisibility(View.GONE);

        mPlaceholderText = (TextView) findViewById(R.id.placeholder_text);
        mPlaceholderText.setText("扫描证书（证明）二维码查验证书真伪");
        mPlaceholderImage = (ImageView) findViewById(R.id.placeholder_image);

        mQrScanButton = (Button) findViewById(R.id.qr_scan);
        registerQrScanEvent(mQrScanButton);
    }

    @Override
    protected void onScanResult(String scanText) {
        if(!CheckUtils.isEmpty(scanText)){
            if(scanText.startsWith("http")){
                //网页浏览
                startActivity(HtmlViewActivity.newIntentWithHtmlPage(this, "证书查验", scanText));
            }else{
                mPlaceholderImage.setVisibility(View.GONE);
                mPlaceholderText.setText(scanText);
            }
        }
    }
}
