/*
 * Builds the user centre screen: it inflates the layout, binds the header views and the logout
 * button, fills a grid of shortcut cards, and asks the server for a booking overview. The overview
 * answer comes back through onSimpleFetchDataResult under REQUEST_OVERVIEW and is written into the
 * count and queue-position views. The request is sent from onCreateView only after initViews, so
 * the fields it writes to are already set. The current user is read from SessionHelper each time
 * the view is created. Logout clears that session and opens the login screen.
 */
package com.zenvevia.yzd.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.widget.CircleImageView;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.User;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.config.UserCenterBeautifulCardConfig;
import com.zenvevia.yzd.ui.config.UserCenterCardBean;
import com.zenvevia.yzd.ui.ucenter.MessageActivity;
import com.zenvevia.yzd.ui.ucenter.MyAdviseActivity;
import com.zenvevia.yzd.ui.ucenter.UserCenterSettingActivity;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.squareup.picasso.Picasso;

public class UserCenterFragment extends BaseFragment {

    /**
     * Request code for the overview fetch; onSimpleFetchDataResult compares against it to ignore
     * results of other requests.
     */
    private static final int REQUEST_OVERVIEW = 1009;

    private TextView mToBookIn;
    private TextView mBookInNum;
    private CircleImageView mHeadImage;
    private TextView mLineUp;
    private Button mLogoutButton;

    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        // Instances made through this factory carry MainActivity.LOGIN_CHECK as their arguments,
        // so create the fragment here rather than with the bare constructor.
        fragment.setArguments(MainActivity.LOGIN_CHECK);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        initViews(view);
        initCards(view);
        // Sent after initViews so mBookInNum and mLineUp are non-null by the time any result
        // reaches onSimpleFetchDataResult.
        simpleFetchDataFromServer(REQUEST_OVERVIEW, UrlConstants.BOOK_IN_OVERVIEW);
        return view;
    }

    @Override
    protected void onSimpleFetchDataResult(int requestCode, String data) {
        if (requestCode == REQUEST_OVERVIEW) {
            JsonObject jsonObject = JsonHelper.parseJsonObject(data);
            // Missing keys fall back to "0". For example, a body without totalBookIn and lineUp
            // shows "0份" and "第0位".
            mBookInNum.setText(JsonHelper.getString(jsonObject, "totalBookIn", "0") + "份");
            mLineUp.setText("第" + JsonHelper.getString(jsonObject, "lineUp", "0") + "位");
        }
    }

    private void initViews(View v) {
        mToBookIn = (TextView) v.findViewById(R.id.to_book_in);
        EventRegisterHelper.with(mToBookIn).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks MainActivity to switch to its page with index 1.
                MainActivity.go(getActivity(), 1);
            }
        });
        mBookInNum = (TextView) v.findViewById(R.id.book_in_num);
        mLineUp = (TextView) v.findViewById(R.id.line_up);
        mHeadImage = (CircleImageView) v.findViewById(R.id.head_image);
        mLogoutButton = (Button) v.findViewById(R.id.logout);

        // The user returned here is dereferenced directly. A head image URL is only loaded when it
        // is non-empty; otherwise the layout's own image stays. Picasso shows head_default while
        // the load is in progress.
        User user = SessionHelper.currentUser(getActivity());
        if (CheckUtils.isNotEmpty(user.getHeadImageUrl())) {
            Picasso.with(getActivity()).load(user.getHeadImageUrl()).placeholder(R.drawable.head_default).into(mHeadImage);
        }

        EventRegisterHelper.with(mLogoutButton).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the login screen starts, so that screen opens with
                // no current user. MainActivity and pageBundle(4) are handed to it.
                SessionHelper.clearCurrentUser(getActivity());
                startActivity(LoginActivity.newIntent(getActivity(), MainActivity.class, MainActivity.pageBundle(4)));
            }
        });
    }

    private void initCards(View view) {
        RecyclerView cardsContainer = (RecyclerView) view.findViewById(R.id.user_center_card_container);

        // Cards appear in array order. Each card takes an icon, a label and a target: an activity
        // class, an int, or a ready-made Intent. Two cards open WaitingNoticeActivity. The about
        // card's Intent is built at this point from getActivity(), so the fragment must already be
        // attached.
        UserCenterBeautifulCardConfig config = new UserCenterBeautifulCardConfig(new UserCenterCardBean[]{
                new UserCenterCardBean(R.drawable.e_10, "办理流程", BusRegulationsActivity.class),
                new UserCenterCardBean(R.drawable.e_11, "资料预审", 1),
                new UserCenterCardBean(R.drawable.e_17, "审查结果", VerifyResultActivity.class),
                new UserCenterCardBean(R.drawable.e_13, "我的预约", MyYuyueActivity.class),
                new UserCenterCardBean(R.drawable.e_23, "进度查询", BusProgressActivity.class),
                new UserCenterCardBean(R.drawable.e_09, "证书真伪", CertificateVerifyActivity.class),
                new UserCenterCardBean(R.drawable.e_08, "等候人数", WaitingNoticeActivity.class),
                new UserCenterCardBean(R.drawable.e_15, "排队提醒", WaitingNoticeActivity.class),
                new UserCenterCardBean(R.drawable.e_12, "关于平台", HtmlViewActivity.newIntentWithHtmlData(getActivity(), "示例县不动产登记移动平台", UrlConstants.QUERY_ABOUT_PLATFORM)),
                new UserCenterCardBean(R.drawable.e_26, "系统消息", MessageActivity.class),
                new UserCenterCardBean(R.drawable.e_24, "账户设置", UserCenterSettingActivity.class),
                new UserCenterCardBean(R.drawable.e_25, "投诉建议", MyAdviseActivity.class),
        });

        // Only the PAGE_1 cards are placed into the RecyclerView.
        config.addPageCardsIntoContainer(getActivity(), UserCenterBeautifulCardConfig.PAGE_1, cardsContainer);
    }
}
