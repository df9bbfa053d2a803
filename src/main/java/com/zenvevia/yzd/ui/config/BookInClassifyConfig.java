/*
 * Builds a two-pane category browser from server data. loadClassifyFromServer fetches the list on
 * an OkHttp callback and hands it to a Handler. That Handler refills the static CLASSIFIES map and
 * CLASSIFY_NAME list, then calls initClassify, which adds one left button per name and clicks the
 * first. A click resets every button, highlights the chosen one, loads its banner and fills the
 * right RecyclerView with that category's BookInShortcutBean rows. The static collections are
 * shared across every view, so the latest response replaces what earlier clicks read.
 */
package com.zenvevia.yzd.ui.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.constants.UrlConstants;
import com.zenvevia.yzd.ui.BookInDatasetActivity;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.RequestHelper;
import com.zenvevia.yzd.utils.ResponseHelper;
import com.zenvevia.yzd.utils.ToastHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BookInClassifyConfig {

    // 记录原始数据
    private static final List<String> CLASSIFY_NAME = new ArrayList<>();
    /**
     * Keyed by category name, which is also the button text that a click uses for lookup. A
     * duplicate name overwrites the map entry but adds a second button, so both buttons show the
     * last bean.
     */
    private static final Map<String, ClassifyBean> CLASSIFIES = new HashMap<>();

    /**
     * Must run after CLASSIFIES and CLASSIFY_NAME are filled, which MyHandler does just before
     * calling it. Buttons are appended to the container without removing existing children.
     */
    public static void initClassify(View v) {
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.book_in_left_classify_container);
        ClassifyOnClickListener click = new ClassifyOnClickListener(linearLayout, v);

        for (int i = 0; i < CLASSIFY_NAME.size(); ++i) {
            Button button = new Button(v.getContext());
            button.setText(CLASSIFY_NAME.get(i));
            button.setWidth(linearLayout.getWidth());
            button.setHeight(DimenHelper.dp2px(v.getContext(), 50));
            button.setBackgroundDrawable(null);
            button.setPadding(DimenHelper.dp2px(v.getContext(), 5), 0, 0, 0);
            button.setBackgroundColor(0xffe5e5e5);
            EventRegisterHelper.with(button).register(click);

            linearLayout.addView(button);
        }


        // 默认选中第一个分类
        linearLayout.getChildAt(0).callOnClick();
    }

    /**
     * One listener is shared by all buttons. It gets the clicked button from the view argument and
     * uses mContainer, the root given to initClassify, to reach the banner image and the
     * right-hand list.
     */
    private static class ClassifyOnClickListener implements View.OnClickListener {

        /**
         * 左边的分类按钮容器
         */
        private ViewGroup mLeftViewGroup;
        private View mContainer;

        private ClassifyOnClickListener(ViewGroup leftViewContainer, View container) {
            mLeftViewGroup = leftViewContainer;
            mContainer = container;
        }

        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            //  如果它本来就是on了,就不用做什么事儿了
            if (!"on".equals(b.getTag())) {
                // Resets every button first so that only the clicked one ends up tagged "on" and
                // highlighted.
                resetClassifyListStatus(mLeftViewGroup);
                b.setTextColor(0xffff6b00);
                b.setTag("on");

                // The bar is 5dp by 50dp, matching the button height. setCompoundDrawables needs
                // these bounds, and padding drops to 0 because the bar replaces the 5dp left
                // padding.
                Drawable d = v.getResources().getDrawable(R.drawable.rect_color_lump);
                d.setBounds(new Rect(0, 0, DimenHelper.dp2px(v.getContext(), 5), DimenHelper.dp2px(v.getContext(), 50)));
                b.setCompoundDrawables(d, null, null, null);
                b.setPadding(0, 0, 0, 0);
                b.setBackgroundColor(0xffffffff);

                // The button text equals the name the button was created with, so the lookup finds
                // the bean that initClassify listed.
                String imgUrl = CLASSIFIES.get(b.getText()).getImageUrl();
                Picasso.with(mContainer.getContext()).load(UrlConstants.ROOT_IMAGES + imgUrl).into((ImageView) mContainer.findViewById(R.id.advImage));

                RecyclerView recyclerView = (RecyclerView) mContainer.findViewById(R.id.book_in_right_content_container);
                // A new LinearLayoutManager is set on every selection change, replacing the
                // previous one.
                recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false));
                loadRightContent(v.getContext(), b.getText().toString(), recyclerView);
            }
        }
    }

    /**
     * A null or empty contents array clears the adapter so the previous category's rows disappear.
     */
    private static void loadRightContent(final Context context, String classifyName, RecyclerView container) {
        BookInShortcutBean[] shortcuts = CLASSIFIES.get(classifyName).getContents();
        if (shortcuts != null && shortcuts.length > 0) {
            container.setAdapter(new PictureAdapter(context, shortcuts));
        } else {
            container.setAdapter(null);
        }
    }


    /**
     * Restores the unselected look that initClassify sets: grey background, black text, no bar,
     * 5dp left padding and tag "off". Every child is cast to Button.
     */
    private static void resetClassifyListStatus(ViewGroup viewGroup) {
        int length = viewGroup.getChildCount();
        Button b;
        for (int i = 0; i < length; ++i) {
            b = (Button) viewGroup.getChildAt(i);
            b.setTextColor(0xff000000);
            b.setBackgroundColor(0xffe5e5e5);
            b.setTag("off");
            b.setCompoundDrawables(null, null, null, null);
            b.setPadding(DimenHelper.dp2px(viewGroup.getContext(), 5), 0, 0, 0);
        }
    }

    /**
     * Shows one picture_item row per shortcut and passes mContext to each holder so that row
     * clicks start activities from it.
     */
    private static class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

        private BookInShortcutBean[] mShortcuts;
        private Context mContext;

        public PictureAdapter(Context context, BookInShortcutBean[] shortcuts) {
            mShortcuts = shortcuts;
            mContext = context;
        }

        @Override
        public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.picture_item, parent, false);
            return new PictureHolder(view);
        }

        @Override
        public void onBindViewHolder(PictureHolder holder, int position) {
            holder.bind(mContext, mShortcuts[position]);
        }

        @Override
        public int getItemCount() {
            return mShortcuts.length;
        }


        private static class PictureHolder extends RecyclerView.ViewHolder {

            public PictureHolder(View itemView) {
                super(itemView);
            }


            /**
             * Rows are recycled, so each branch resets what the other sets. A row without children
             * gets a click that opens BookInDatasetActivity and has its child adapter cleared. A
             * row with children gets a ChildListItemAdapter and has its row click removed. isChild
             * and hasChild are exact opposites, so exactly one branch runs.
             */
            public void bind(final Context context, final BookInShortcutBean shortcut) {
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                TextView textView = (TextView) itemView.findViewById(R.id.title);
                textView.setText(shortcut.getText());
                // RGB_565 stores no alpha and uses two bytes per pixel instead of the four of
                // ARGB_8888.
                Picasso.with(MyApplication.getContext()).load(UrlConstants.ROOT_IMAGES + shortcut.getImageUrl()).config(Bitmap.Config.RGB_565).into(imageView);

                // 当前项是没有子项的
                if (shortcut.isChild()) {
                    EventRegisterHelper.with(itemView).register(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(BookInDatasetActivity.newIntent(context, shortcut.getId(), shortcut.getText()));
                        }
                    });
                    // 复用的行可能还留着上一项的子项列表
                    ((ListView) itemView.findViewById(R.id.child_container)).setAdapter(null);
                }
                // 当前项有子项
                if (shortcut.hasChild()) {
                    ListView container = (ListView) itemView.findViewById(R.id.child_container);
                    ChildListItemAdapter adapter = new ChildListItemAdapter(context, R.layout.item_child_bus_option, shortcut.getChilds());
                    container.setAdapter(adapter);
                    // 复用的行可能还留着上一项的点击事件
                    itemView.setOnClickListener(null);
                }
            }

        }


        /*为开启子项目准备的*/
        private static class ChildListItemAdapter extends ArrayAdapter<BookInShortcutBean> {

            /**
             * Holds the same list handed to ArrayAdapter so getView can fetch the bean by
             * position.
             */
            private List<BookInShortcutBean> mDataList;

            public ChildListItemAdapter(@NonNull Context context, int resource, @NonNull List<BookInShortcutBean> objects) {
                super(context, resource, objects);
                mDataList = objects;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // ArrayAdapter's own getView requires the row layout to be a TextView when no
                // field id is given. Its text is then replaced with getText, and a new listener is
                // registered on every call so a recycled view opens the current bean.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                final BookInShortcutBean bean = mDataList.get(position);
                textView.setText(bean.getText());
                EventRegisterHelper.with(textView).register(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(BookInDatasetActivity.newIntent(getContext(), bean.getId(), bean.getText()));
                    }
                });

                return textView;
            }
        }

    }


    /**
     * Holds the root view until message 22 arrives from loadClassifyFromServer, carrying the
     * category array as obj.
     */
    private static class MyHandler extends Handler {

        private View mView;

        public MyHandler(View v) {
            mView = v;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22) {
                // 分类数据在主线程写入,与读取它们的点击事件同一线程
                JsonArray body = (JsonArray) msg.obj;
                // Both collections are cleared before refilling so that a second response replaces
                // the old categories instead of appending to them.
                CLASSIFIES.clear();
                CLASSIFY_NAME.clear();
                // 底下是JsonArray,里面都是JsonObject;每一个JsonObject对应一个左边的分类,看ClassifyBean
                for (int i = 0; i < body.size(); ++i) {
                    JsonObject item = body.get(i).getAsJsonObject();
                    // The parsed bean's name becomes both the map key and the button text.
                    ClassifyBean bean = ClassifyBean.parse(item);
                    String classifyName = bean.getName();
                    CLASSIFIES.put(classifyName, bean);
                    CLASSIFY_NAME.add(classifyName);
                }
                initClassify(mView);
            }
        }
    }

    /**
     * The Handler is created here and so binds to the calling thread's looper. The OkHttp callback
     * only passes the array through a message. A failure or unsuccessful response just logs or
     * toasts and no buttons are added.
     */
    public static void loadClassifyFromServer(final View view) {
        final MyHandler myHandler = new MyHandler(view);
        RequestHelper.request(UrlConstants.BOOK_IN_CATEGORY, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.d(e);
                ToastHelper.show("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseHelper responseHelper = new ResponseHelper(response);
                if (responseHelper.isFailure()) {
                    LogHelper.d("category : " + responseHelper.getBodyJson());
                } else {
                    JsonArray body = responseHelper.getBodyJson().getAsJsonArray("body");
                    // The "body" array travels as the message object and is read back in
                    // MyHandler.handleMessage.
                    myHandler.obtainMessage(22, body).sendToTarget();
                }
            }
        });
    }
}
