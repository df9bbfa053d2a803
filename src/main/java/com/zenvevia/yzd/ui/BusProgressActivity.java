/*
 * Lets the user check handling progress by typing a number or by scanning a QR code. The Query
 * button appends the typed text as the xsys parameter of the certificate-query URL and opens that
 * URL in HtmlViewActivity. Scan text arrives in onScanResult, which opens text starting with http
 * in the same viewer and shows any other non-empty text in place of the placeholder.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.utils.CheckUtils;

public class BusProgressActivity extends BaseQrScanActivity {

    private TextView mPlaceholderText;
    private ImageView mPlaceholderImage;
    private Button mQrScanButton;
    private EditText mNumber;
    private Button mQueryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_progress);
        setTopTitle("办理进度查询");

        mPlaceholderText = (TextView) findViewById(R.id.placeholder_text);
        mPlaceholderText.setText("请输入受理编号或扫描二维码查询办理进度");
        mPlaceholderImage = (ImageView) findViewById(R.id.placeholder_image);

        mQrScanButton = (Button) findViewById(R.id.qr_scan);
        // The scan started from this button is answered through the onScanResult override below.
        registerQrScanEvent(mQrScanButton);

        mNumber = (EditText) findViewById(R.id.number);
        mQueryButton = (Button) findViewById(R.id.query);

        EventRegisterHelper.with(mQueryButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input stops here with a dialog, and no page is opened.
                String number = mNumber.getText().toString();
                if(CheckUtils.isEmpty(number)){
                    showDialog("请输入证件编号");
                    return;
                }

                // The number is appended exactly as typed. For example, input 123 gives
                // THIRD_CERTIFICATE_QUERY + "&xsys=123".
                String url = UrlConstants.THIRD_CERTIFICATE_QUERY + "&xsys=";
                url += number;

                startActivity(HtmlViewActivity.newIntentWithHtmlPage(BusProgressActivity.this, "证书查验", url));
            }
        });
    }

    @Override
    protected void onScanResult(String scanText) {
        if(!CheckUtils.isEmpty(scanText)){
            // Any text starting with "http", https links included, is opened as a page. Other
            // non-empty text hides the image and replaces the placeholder text, and empty results
            // change nothing.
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
