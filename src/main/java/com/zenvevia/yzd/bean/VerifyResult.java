/*
 * Parses review records from a JSON array and fills one list row per record in bindView, giving
 * pending records a 24-hour countdown. The countdown state is static and shared by every instance.
 * The first pending bind creates one Timer, whose thread lowers each registered view's seconds
 * once per second and posts the value to a Handler. The Handler sets the text of the view it finds
 * by index in a list. pauseCountDown and continueCountDown only stop and resume these posts, and
 * destroyCountDown must be called to stop the timer and release the views before a new timer can
 * start.
 */
package com.zenvevia.yzd.bean;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvevia.yzd.MyApplication;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.DateHelper;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.utils.SessionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class VerifyResult {
    public static final String STATUS_DOING = "0";
    public static final String STATUS_OK = "1";
    public static final String STATUS_FAIL = "2";

    private static final int UPDATE_COUNT_DOWN = 2002;
    private static final String SHOW_VIEW = "show_view";
    private static final String TIME_DATA = "time_data";
    // 待审倒计时时长（秒），即24小时
    private static final int WRITE_REPORT_TIME = 24 * 60 * 60;
    private static final String COUNT_DOWN_TEXT_TEMPLATE = "待审：$time（节假日除外）";
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Read on the timer thread every tick. While true the counts still fall but no text is posted,
     * so on resume the text jumps to the current value.
     */
    private static boolean countDownNotUpdateView = false;
    // 存放所有显示倒计时的View
    private static Map<View, Integer> showCountDownViewMap;
    /**
     * Views are only appended here, and only destroyCountDown empties the list, so the index saved
     * for each view stays valid for the handler.
     */
    private static List<View> showCountDownList;
    // 存放所有显示倒计时的View的在adapter的位置position
    private static Map<View, Integer> showCountDownViewPositionMap;
    private String mId;
    private String mType;
    private String mStatus;
    private String mUserName;
    private Date mTime;
    private String mArea;
    private List<String> mBiaoges = new ArrayList<>();
    private String mReason;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * initializes this class. arg1 carries the list index and arg2 the seconds left.
     */
    private static Handler mUpdateCountDownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_COUNT_DOWN:
                    TextView countDownView = (TextView) showCountDownList.get(msg.arg1);
                    String timeSpend = DateHelper.format(msg.arg2, "HH时mm分ss秒");
                    countDownView.setText(COUNT_DOWN_TEXT_TEMPLATE.replace("$time", timeSpend));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns null when the text does not parse as a JSON array, while the array overload returns
     * an empty list for null, so callers can get either one.
     */
    public static List<VerifyResult> parse(String resultJson) {
        JsonArray array;
        try {
            array = new JsonParser().parse(resultJson).getAsJsonArray();
        } catch (Exception e) {
            LogHelper.d(e);
            return null;
        }
        return parse(array);
    }

    /**
     * Every element must be an object with id, ywName, status, quyuName, remark and adate members.
     * A missing member makes its getAsString call throw, and nothing here catches it, so one bad
     * element aborts the whole list.
     */
    public static List<VerifyResult> parse(JsonArray array) {
        List<VerifyResult> verifyResultList;
        if (array == null) {
            verifyResultList = new ArrayList<>(0);
        } else {
            verifyResultList = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                // The user name is not read from the element: every record gets the account name
                // of the current session user.
                VerifyResult verifyResult = new VerifyResult();

                verifyResult.mId = jsonObject.getAsJsonPrimitive("id").getAsString();
                // 业务类型名称
                verifyResult.mType = jsonObject.getAsJsonPrimitive("ywName").getAsString();
                // 审核状态
                verifyResult.mStatus = jsonObject.getAsJsonPrimitive("status").getAsString();
                // 用户名，sessionHelper
                verifyResult.mUserName = SessionHelper.currentUser().getAccountName();
                // 所属区域名称
                verifyResult.mArea = jsonObject.getAsJsonPrimitive("quyuName").getAsString();
                // 审核失败显示原因
                verifyResult.mReason = jsonObject.getAsJsonPrimitive("remark").getAsString();
                // 申报时间
                String time = jsonObject.getAsJsonPrimitive("adate").getAsString();
                // DateHelper.parse turns the adate text into mTime, which bindView later formats
                // as yyyy-MM-dd and the countdown measures from.
                verifyResult.mTime = DateHelper.parse(time);
                // biaoge name in list
                JsonArray biaogeArr = jsonObject.getAsJsonArray("biaogeData");
                // Without biaogeData, mBiaoges stays empty.
                if (biaogeArr != null) {
                    // Replaces the default empty list with one sized to the array, and each
                    // entry's typeName is kept in array order.
                    verifyResult.mBiaoges = new ArrayList<>(biaogeArr.size());
                    for (int j = 0; j < biaogeArr.size(); j++) {
                        JsonObject biaogeJson = biaogeArr.get(j).getAsJsonObject();
                        verifyResult.mBiaoges.add(biaogeJson.getAsJsonPrimitive("typeName").getAsString());
                    }
                }
                verifyResultList.add(verifyResult);
            }
        }
        return verifyResultList;
    }

    /**
     * <p>
     * 本类以静态成员持有显示倒计时的View对象。
     * 如果不主动调用本方法，归集在本类中的View、TextView会持续持有引用，这会导致Activity没法被GC，引起内存泄露。
     * </p>
     */
    public static void destroyCountDown() {
        // Guarded by timer, so a call before any countdown starts, or a second call, does nothing.
        // Afterwards the next pending bind builds a new timer and new collections.
        if (timer != null) {
            timer.cancel();
            // A tick already queued would look up its view in the list cleared below.
            mUpdateCountDownHandler.removeMessages(UPDATE_COUNT_DOWN);
            timer = null;
            timerTask = null;

            showCountDownList.clear();
            showCountDownViewMap.clear();
            showCountDownViewPositionMap.clear();

            showCountDownList = null;
            showCountDownViewMap = null;
            showCountDownViewPositionMap = null;
        }
    }

    /**
     * 暂停倒计时View更新，但倒计时本身continue
     */
    public static void pauseCountDown() {
        countDownNotUpdateView = true;
    }

    /**
     * 重新开启倒计时View更新
     */
    public static void continueCountDown() {
        countDownNotUpdateView = false;
    }

    public void bindView(View item) {
        item.setTag(mId);

        setText(item.findViewById(R.id.type), mType);

        setText(item.findViewById(R.id.status), getStatusDetail());

        setText(item.findViewById(R.id.user_name), mUserName);

        setText(item.findViewById(R.id.date), new SimpleDateFormat("yyyy-MM-dd").format(mTime));

        setText(item.findViewById(R.id.area), getAreaDetail());

        ViewGroup statusContainer = (ViewGroup) item.findViewById(R.id.status_container);
        // A reused row still holds the block of the record it showed before.
        statusContainer.removeAllViews();
        // Pending and failed records share the pending layout with the id line and the form list.
        // initCountDown acts only for pending records, so a failed record gets no countdown, and
        // any other status leaves the container empty.
        if (STATUS_DOING.equals(mStatus) || STATUS_FAIL.equals(mStatus)) {
            View statusView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_verify_result_status_doing, null);
            statusContainer.addView(statusView);

            // 报名ID-相关
            setText(item.findViewById(R.id.data_id), "办理业务" + "(" + mId + "号)");
            // count-down-相关
            initCountDown(item);
            // biaoge相关
            initBiaogeViews(item);
        } else if (STATUS_OK.equals(mStatus)) {
            View statusView;
            // The OK layout depends on whether an area is set, and only the area variant has an
            // address text whose icon is resized.
            if (CheckUtils.isEmpty(mArea)) {
                statusView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_verify_result_status_ok_no_area, null);
            } else {
                statusView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_verify_result_status_ok_has_area, null);
                TextView tvAddress = (TextView) statusView.findViewById(R.id.verify_result_status_ok_has_area);
                // 调整地址图标尺寸
                DimenHelper.resizeDrawable(tvAddress, 0, 27, 21);
            }
            statusContainer.addView(statusView);
        }

    }

    /**
     * <p>初始化表格号及名称显示布局，并且顺序编号
     *
     * @param item 所显示的当前数据列所对应的View
     */
    private void initBiaogeViews(View item) {
        ListView biaogeContainer = (ListView) item.findViewById(R.id.biaoge_list_container);
        if (biaogeContainer != null) {
            // Capacity is one more than the form count to hold the trailing extra-materials line.
            // With forms A and B the rows read 1 A, 2 B, 3 extra materials.
            List<String> biaogeSequence = new ArrayList<>(mBiaoges.size() + 1);
            for (int i = 0; i < mBiaoges.size(); i++) {
                biaogeSequence.add((i + 1) + "      " + mBiaoges.get(i));
            }
            // At this point the list holds one entry per form, so this fixed entry is always
            // numbered last, and it is present even when there are no forms.
            biaogeSequence.add((biaogeSequence.size() + 1) + "      " + "其他证明材料（预览图片）");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(MyApplication.getContext(), R.layout.item_list_01, biaogeSequence);
            biaogeContainer.setAdapter(adapter);
        }
    }

    /*
    <p>initTimer()方法用于初始化显示倒计时相关成员变量
    <p>并设置计时器在每秒调度的时候，向显示倒计时逻辑向Handler发送消息进行View更新。
     */
    private void initTimer() {
        // The three collections and the timer are created together here and cleared together in
        // destroyCountDown. The maps are concurrent: rows bind on the main thread while the timer
        // thread walks them.
        showCountDownViewMap = new ConcurrentHashMap<>();
        showCountDownList = new ArrayList<>();
        showCountDownViewPositionMap = new ConcurrentHashMap<>();

        timer = new Timer();
        // Runs on the Timer's own thread, not the main thread, so it only changes the maps and
        // hands every text update to the Handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Set<Map.Entry<View, Integer>> entrySet = showCountDownViewMap.entrySet();
                for (Map.Entry<View, Integer> entry : entrySet) {
                    // setValue writes through to the map, and entry.getValue() then returns the
                    // decremented count.
                    entry.setValue(entry.getValue() - 1);
                    if (!countDownNotUpdateView) {
                        Message message = mUpdateCountDownHandler.obtainMessage(UPDATE_COUNT_DOWN);
                        // Each view in the seconds map was also put in the position map in
                        // initCountDown, so this unboxing finds an index.
                        message.arg1 = showCountDownViewPositionMap.get(entry.getKey());
                        message.arg2 = entry.getValue();
                        mUpdateCountDownHandler.sendMessage(message);
                    }
                    // 倒计时到0后不再递减
                    if (entry.getValue() <= 0) {
                        // Removing while walking the entry set is allowed for a ConcurrentHashMap.
                        // The view stays in the list, so a count of 1 becomes 0, posts 0 once
                        // unless paused, and gets no further updates.
                        showCountDownViewMap.remove(entry.getKey());
                    }
                }
            }
        };
        // Ticks start with no delay and repeat every 1000 ms. Each tick lowers a count before
        // posting it, so a view registered with 3600 seconds never shows 3600, only 3599 and
        // below.
        timer.schedule(timerTask, 0, 1000);
    }

    private void initCountDown(View item) {
        if (STATUS_DOING.equals(mStatus)) {
            // timer is null both before the first pending bind and after destroyCountDown. The
            // collections are created together with it, so the map used below exists once this
            // check passes.
            if (timer == null) {
                initTimer();
            }
            View countDownView = item.findViewById(R.id.count_down);
            // Keyed by the view object, so a reused row whose countdown view is already registered
            // keeps its running count instead of taking this record's time.
            if (!showCountDownViewMap.containsKey(countDownView)) {
                int needCount = calcRemainingTime(mTime);
                // 当前item内容项为待审，并且需要显示倒计时，将倒计时时间显示组件countDownView添加到计时器map和list中
                if (needCount > 0) {
                    showCountDownViewMap.put(countDownView, needCount);
                    // The stored position is the list size before the append, which is the index
                    // this view gets in showCountDownList.
                    showCountDownViewPositionMap.put(countDownView, showCountDownList.size());
                    showCountDownList.add(countDownView);
                }
            }
        }
    }

    private int calcRemainingTime(Date time) {
        // Seconds left in the 24-hour window counted from the record's time, as computed by
        // DateHelper. A result of zero or less registers nothing in initCountDown.
        return DateHelper.calcRemainingTimeSec(time, WRITE_REPORT_TIME, true);
    }

    private void setText(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
    }

    private String getAreaDetail() {
        // An empty area shows the fixed service-center label instead.
        return CheckUtils.isEmpty(mArea) ? "政务服务中心" : mArea;
    }

    private String getStatusDetail() {
        // An unknown or null status maps to an empty string.
        return STATUS_DOING.equals(mStatus) ? "待审核"
                : STATUS_OK.equals(mStatus) ? "已通过"
                : STATUS_FAIL.equals(mStatus) ? "未通过"
                : "";
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        mTime = time;
    }

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        mArea = area;
    }

    public List<String> getBiaoges() {
        return mBiaoges;
    }

    public void setBiaoges(List<String> biaoges) {
        mBiaoges = biaoges;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }
}
