/*
 * Builds the home screen: a fixed three-image banner, eight shortcut buttons that open other
 * screens or switch pages of MainActivity, a login label, and a vertically scrolling strip of law
 * news titles. onCreateView inflates the layout, wires the views and starts the news request. The
 * network Callback hands the JSON array text to mHandler as a REQUEST_NEWS message, and
 * onInitLawsView parses it into SpinnerItem entries on the handler's thread. onResume and onPause
 * start and stop the news auto-scroll, and onResume also refreshes the login label.
 */
package com.zenvevia.yzd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.widget.VerticalTextView;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.bean.SpinnerItem;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.user.LoginActivity;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.RequestHelper;
import com.zenvevia.yzd.utils.ResponseHelper;
import com.zenvevia.yzd.utils.SessionHelper;
import com.zenvevia.yzd.utils.ToastHelper;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnLoadImageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeFragment extends Fragment {
    /**
     * Message code that carries the news JSON from the request callback to mHandler.
     */
    private static final int REQUEST_NEWS = 1001;

    private VerticalTextView mLawsView;
    private View mLawsGroup;
    private Button mSearch;
    private TextView mToLogin;

    private Button mShortcutBusRegulations;
    private Button mShortcutPushVerify;
    private Button mShortcutVerifyResult;
    private Button mShortcutMakeAppointment;
    private Button mShortcutProgress;
    private Button mShortcutWaitNotice;
    private Button mShortcutCertificateVerify;
    private Button mShortcutCollectFees;

    /**
     * Bundle key under which the news array text travels inside that message.
     */
    private static final String NEWS = "news";

    /**
     * Built with the no-argument constructor, the Handler is bound to the looper of the thread
     * that creates the fragment, so onInitLawsView updates the views there and not on the thread
     * that calls the network Callback. Any other message code gets the default handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_NEWS) {
                onInitLawsView(msg.getData().getString(NEWS));
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initView(v);
        initBanner(v);

        // The request is made on every view creation, so a recreated view reloads the news; its
        // result reaches the views only through mHandler.
        fetchDataFromServer();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This can run before the news has arrived; onInitLawsView calls startAutoScroll again
        // after it fills the list.
        mLawsView.startAutoScroll();
        // Re-read on every resume so that coming back from LoginActivity shows the user name.
        refreshLoginStatusDescription();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLawsView.stopAutoScroll();
    }

    /**
     * 初始化 law news
     */
    private void onInitLawsView(String datas) {
        // Only the parse is guarded: text that is not a JSON array is logged, and the method
        // returns without touching the scroller or the visibility of mLawsGroup.
        JsonArray array = null;
        try {
            array = new JsonParser().parse(datas).getAsJsonArray();
        } catch (Exception e) {
            LogHelper.d(e);
            return ;
        }

        // Each element is read as an object, and its id and title primitives are taken as strings,
        // so {"id":7,"title":"X"} becomes SpinnerItem("7", "X").
        List<SpinnerItem> lawsList = new ArrayList<>(array.size());
        for (int i=0; i<array.size(); i++) {
            JsonObject jsonObject = array.get(i).getAsJsonObject();
            String id = jsonObject.getAsJsonPrimitive("id").getAsString();
            String title = jsonObject.getAsJsonPrimitive("title").getAsString();
            lawsList.add(new SpinnerItem(id, title));
        }
        mLawsView.setTextList(lawsList);
        mLawsView.setText(16, 5, Color.GRAY);
        mLawsView.setTextStillTime(3000);
        mLawsView.setAnimTime(200);

        // The click uses the scroller's current item, not position. The item's title becomes the
        // page title, and its id is appended to QUERY_LAW_INFO, so id 7 gives QUERY_LAW_INFO +
        // "?news.id=7". Because only a URL is passed, HtmlViewActivity loads its template and
        // fetches the body from that address.
        mLawsView.setOnItemClickListener(new VerticalTextView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SpinnerItem item = (SpinnerItem) mLawsView.getCurrentItem();
                startActivity(HtmlViewActivity.newIntentWithHtmlData(getActivity(), item.getValue(), UrlConstants.QUERY_LAW_INFO + "?news.id=" + item.getId()));
            }
        });

        mLawsView.startAutoScroll();
        // The group becomes visible only after a list has been parsed and attached.
        mLawsGroup.setVisibility(View.VISIBLE);
    }

    /**
     * onCreateView calls this first, because refreshLoginStatusDescription and onResume need
     * mLawsView and mToLogin to be assigned.
     */
    private void initView(View v) {
        mSearch = (Button) v.findViewById(R.id.search);
        DimenHelper.resizeDrawable(mSearch, 0, 15);

        mLawsView = (VerticalTextView) v.findViewById(R.id.laws);
        mLawsGroup = v.findViewById(R.id.laws_group);
        mToLogin = (TextView) v.findViewById(R.id.to_login);

        refreshLoginStatusDescription();

        initShortcutView(v);
    }

    /**
     * When logged in, the label shows the current user name. Otherwise a click on it opens
     * LoginActivity, passing MainActivity and pageBundle(4) as its target.
     */
    private void refreshLoginStatusDescription() {
        if (SessionHelper.isLogin()) {
            mToLogin.setText(SessionHelper.currentUserName());
        } else {
            EventRegisterHelper.with(mToLogin).register(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginActivity.newIntent(getActivity(), MainActivity.class, MainActivity.pageBundle(4)));
                }
            });
        }
    }

    /**
     * Finds the eight shortcut buttons, gives each the same resizeDrawable arguments and attaches
     * one click action per button. Four open a screen directly, one needs a login first, two
     * switch MainActivity to page 2 or page 1, and one opens HtmlViewActivity on COLLECT_FEES.
     */
    private void initShortcutView(View v) {
        mShortcutBusRegulations = (Button) v.findViewById(R.id.bus_regulations);
        mShortcutPushVerify = (Button) v.findViewById(R.id.push_verify);
        mShortcutVerifyResult = (Button) v.findViewById(R.id.verify_result);
        mShortcutMakeAppointment = (Button) v.findViewById(R.id.make_appointment);
        mShortcutProgress = (Button) v.findViewById(R.id.progress);
        mShortcutWaitNotice = (Button) v.findViewById(R.id.wait_notice);
        mShortcutCertificateVerify = (Button) v.findViewById(R.id.certificate_verify);
        mShortcutCollectFees = (Button) v.findViewById(R.id.collect_fees);

        DimenHelper.resizeDrawable(mShortcutBusRegulations, 1, 25);
        DimenHelper.resizeDrawable(mShortcutPushVerify, 1, 25);
        DimenHelper.resizeDrawable(mShortcutVerifyResult, 1, 25);
        DimenHelper.resizeDrawable(mShortcutMakeAppointment, 1, 25);
        DimenHelper.resizeDrawable(mShortcutProgress, 1, 25);
        DimenHelper.resizeDrawable(mShortcutWaitNotice, 1, 25);
        DimenHelper.resizeDrawable(mShortcutCertificateVerify, 1, 25);
        DimenHelper.resizeDrawable(mShortcutCollectFees, 1, 25);

        simpleGo(mShortcutBusRegulations, BusRegulationsActivity.class);
        // This is the only shortcut that checks the login state before opening its screen.
        simpleGoWithLoginStatus(mShortcutVerifyResult, VerifyResultActivity.class);
        EventRegisterHelper.with(mShortcutMakeAppointment).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.go(getActivity(), 2);
            }
        });
        EventRegisterHelper.with(mShortcutPushVerify).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.go(getActivity(), 1);
            }
        });
        simpleGo(mShortcutProgress, BusProgressActivity.class);
        simpleGo(mShortcutCertificateVerify, CertificateVerifyActivity.class);
        simpleGo(mShortcutWaitNotice, WaitingNoticeActivity.class);
        EventRegisterHelper.with(mShortcutCollectFees).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No loadSwitch is set here, so HtmlViewActivity loads its template, fetches
                // COLLECT_FEES for the body and shows the fixed string as the title.
                startActivity(HtmlViewActivity.newIntentWithHtmlData(getActivity(), "示例县不动产登记移动平台", UrlConstants.COLLECT_FEES));
            }
        });
    }

    /**
     * Opens target with a plain explicit Intent and no login check.
     */
    private void simpleGo(Button button, final Class<?> target) {
        EventRegisterHelper.with(button).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), target);
                startActivity(intent);
            }
        });
    }

    /**
     * The login state is checked when the button is clicked, not when the listener is attached, so
     * a login made in between counts. When logged out, target goes to LoginActivity.newIntent
     * instead of being started.
     */
    private void simpleGoWithLoginStatus(Button button, final Class<?> target) {
        EventRegisterHelper.with(button).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHelper.isLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), target);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.newIntent(getActivity(), target));
                }
            }
        });
    }

    /**
     * The banner height is half the screen width, so a 1080-pixel-wide screen gives 1080 x 540.
     * Each image is resized to that and decoded as RGB_565 at two bytes per pixel, so one bitmap
     * takes 1080*540*2 = 1,166,400 bytes.
     */
    private void initBanner(View v) {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = width / 2;
        Banner banner = (Banner) v.findViewById(R.id.home_banner);
        banner.setImages(new Integer[]{
                R.drawable.banner_01, R.drawable.banner_02, R.drawable.banner_03
        }, new OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                // The images handed to setImages are Integer resource IDs, so the Object unboxes
                // to the drawable id that Picasso loads.
                int resId = (int) url;
                Picasso.with(getActivity())
                        .load(resId)
                        .resize(width, height)
                        .config(Bitmap.Config.RGB_565).into(view);
            }
        });
    }

    /**
     * A transport failure and a reply that ResponseHelper reports as failed both show the same
     * toast. On success, the successMsg array of the body is serialized back to text and posted to
     * mHandler, where onInitLawsView parses it again.
     */
    private void fetchDataFromServer() {
        RequestHelper.request(UrlConstants.QUERY_LAWS, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastHelper.show(getActivity(), "网络错误");
                LogHelper.d(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper helper = new ResponseHelper(response);
                if (helper.isFailure()) {
                    LogHelper.d("fail to fetch laws");
                    ToastHelper.show(getActivity(), "网络错误");
                } else {
                    String datas = helper.getBodyJson().getAsJsonArray("successMsg").toString();
                    Message message = mHandler.obtainMessage(REQUEST_NEWS);
                    Bundle bundle = new Bundle();
                    bundle.putString(NEWS, datas);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        });
    }
}
