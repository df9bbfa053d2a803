/*
 * Shows the reason attached to a review result and offers two actions: delete the registration or
 * open it for changes. The id, the vname and the reason arrive as extras built by newIntent.
 * Delete posts the id to BOOK_IN_DEL. When that answers, the screen returns RESULT_OPERATION with
 * its launching intent and closes, so VerifyResultActivity can read EXTRA_DENGJI_ID back and drop
 * the row. Modify opens BookInDatasetActivity and sets no result.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class VerifyResultOperationActivity extends BaseActivity {

    /**
     * Request code for the delete call, checked in onSimpleFetchDataResult.
     */
    private static final int REQUEST_DEL = 3101;
    private static final String EXTRA_REASON = "reason";
    private static final String EXTRA_VNAME = "vname";
    /**
     * Public because VerifyResultActivity reads this key from the intent handed back as the
     * result.
     */
    public static final String EXTRA_DENGJI_ID = "djId";

    private Button mDel;
    private Button mToModify;

    private String mId;
    private String mVname;

    /**
     * VerifyResultActivity passes the result's type as vname. vname is only forwarded to the
     * modify screen.
     */
    public static Intent newIntent(Context context, String djId, String vname, String reason) {
        Intent intent = new Intent(context, VerifyResultOperationActivity.class);
        intent.putExtra(EXTRA_DENGJI_ID, djId);
        intent.putExtra(EXTRA_REASON, reason);
        intent.putExtra(EXTRA_VNAME, vname);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result_operation);
        setTopTitle("反馈审查结果-查看原因");
        initData();
    }

    private void initData() {
        // The extras are read once here. mId and mVname are kept for the two click handlers.
        mId = getIntent().getStringExtra(EXTRA_DENGJI_ID);
        mVname = getIntent().getStringExtra(EXTRA_VNAME);
        mDel = (Button) findViewById(R.id.del);
        mToModify = (Button) findViewById(R.id.to_modify);
        TextView textView = (TextView) findViewById(R.id.reason);
        textView.setText(getIntent().getStringExtra(EXTRA_REASON));
        registerEvent();
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_DEL) {
            // The response body is not inspected; any result under REQUEST_DEL is treated as a
            // finished delete. The original intent is returned so the id travels back unchanged.
            setResult(VerifyResultActivity.RESULT_OPERATION, getIntent());
            // Going back finishes the screen, which delivers the result set just above to the
            // caller.
            onBackPressed();
        }
    }

    private void registerEvent() {
        EventRegisterHelper.with(mDel).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", mId);
                simpleFetchDataFromServer(REQUEST_DEL, UrlConstants.BOOK_IN_DEL, params);
            }
        });
        EventRegisterHelper.with(mToModify).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the row stays in the caller's list.
                startActivity(BookInDatasetActivity.newIntent2Modify(VerifyResultOperationActivity.this, mId, mVname));
            }
        });
    }
}
