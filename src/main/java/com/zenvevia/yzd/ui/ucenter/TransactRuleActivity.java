/*
 * Shows the static handling-process screen. It sets the layout and the top title, and fetches no
 * data.
 */
package com.zenvevia.yzd.ui.ucenter;

import android.os.Bundle;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.BaseActivity;

public class TransactRuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact_rule);
        setTopTitle("办理流程");
    }
}
