/*
 * Lets a subclass attach a QR scan action to a button and receive the decoded text. A click checks
 * the camera permission and either asks for it or starts CaptureActivity for a result.
 * onActivityResult takes that result's text, passes it through CharacterHelper.transform when it
 * contains Chinese characters, and hands it to onScanResult. A subclass calls registerQrScanEvent
 * for its button and implements onScanResult.
 */
package com.zenvevia.yzd.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.google.zxing.activity.CaptureActivity;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.utils.CharacterHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.PermissionHelper;

public abstract class BaseQrScanActivity extends BasePermissionActivity {
    /**
     * Pairs the CaptureActivity launch with the result check in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1001;

    protected void registerQrScanEvent(Button button) {
        EventRegisterHelper.with(button).register(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the permission is missing, no scan starts; the user has to tap again
                    // after granting it.
                    if (!PermissionHelper.checkPermission(Manifest.permission.CAMERA)) {
                        LogHelper.d("lackPermission");
                        // Runtime permission requests exist only from API 23, so older devices get
                        // nothing requested here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA});
                        }
                    } else {
                        Intent intent = new Intent(BaseQrScanActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                }
            }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request with result code RESULT_CODE_QR_SCAN is handled. super still runs for
        // every result, including this one.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_QR_SCAN) {
            String scanResult = data.getExtras().getString(CaptureActivity.INTENT_EXTRA_KEY_QR_SCAN);
            if(CharacterHelper.isChinese(scanResult)){// 含有汉字时转换编码
                LogHelper.d("before scanResult : " + scanResult);
                scanResult = CharacterHelper.transform(scanResult, "ISO-8859-1", "GB2312");
            }
            LogHelper.d("scanResult : " + scanResult);
            // The subclass callback runs before super.onActivityResult sees the same result.
            onScanResult(scanResult);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the scanned text after any re-encoding.
     */
    protected abstract void onScanResult(String result);
}
