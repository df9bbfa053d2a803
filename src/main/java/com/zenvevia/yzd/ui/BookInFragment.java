/*
 * Shows the business-category screen. The fragment inflates its layout, sets the toolbar title,
 * and hands the root view to BookInClassifyConfig, which loads the categories from the server into
 * it.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevia.yzd.R;
import com.zenvevia.yzd.ui.config.BookInClassifyConfig;

/**
 * 接件分类
 */
public class BookInFragment extends Fragment {

    public static BookInFragment newInstance(){
        BookInFragment bookInFragment = new BookInFragment();
        // The arguments are the shared MainActivity.LOGIN_CHECK_FORBID_SCROLL bundle rather than a
        // new one, so every instance carries the same Bundle object.
        bookInFragment.setArguments(MainActivity.LOGIN_CHECK_FORBID_SCROLL);
        return bookInFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_in, container, false);

        // The title view is looked up inside the custom toolbar view, not across the whole layout.
        TextView title = (TextView) v.findViewById(R.id.custom_toolbar).findViewById(R.id.title);
        title.setText("请选择您需要办理的业务");

        BookInClassifyConfig.loadClassifyFromServer(v);
        return v;
    }
}
