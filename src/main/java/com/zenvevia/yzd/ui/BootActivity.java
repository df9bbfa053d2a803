/*
 * Runs the first-launch guide. On the first start it records that the app has started and shows
 * three full-screen images in a ViewPager that advance by themselves every 1.5 seconds; on later
 * starts it goes straight to MainActivity. Auto-play runs on PlayViewPageHandler messages, which
 * gotoNextPageDelay replaces whenever a page is selected or scrolling stops, and which a drag or
 * onStop removes. The guide also ends when the last image is tapped, when the drag checks in the
 * page listener fire, or when the delayed message queued on the last page arrives. Each of these
 * exits goes through gotoMainActivity, which starts MainActivity and finishes this activity.
 */
package com.zenvevia.yzd.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EdgeEffect;
import android.widget.ImageView;

import com.zenvevia.common.utils.EventRegisterHelper;
import com.zenvevia.yzd.R;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.DimenHelper;
import com.zenvevia.yzd.utils.ReflectHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BootActivity extends BaseActivity {

    private ViewPager mBootViewPager;
    /**
     * Holds the index of the selected page. onPageSelected updates it, and it is used to pick the
     * next page and to detect the last one.
     */
    private int mPagePosition;

    private static final int PLAY_VIEW_PAGE_TAG = 0;
    private static final int GOTO_MAIN_ACTIVITY_TAG = 1;

    /**
     * These are ViewPager's own edge-glow effects, read by reflection so that onPageScrolled can
     * cancel and shrink them on every scroll.
     */
    private EdgeEffect mLeftEdge;
    private EdgeEffect mRightEdge;

    private PlayViewPageHandler mPlayViewPageHandler;


    public static Intent newIntent(Context context){
        Intent intent = new Intent(context, BootActivity.class);
        // NO_HISTORY keeps this activity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first-start check runs before any layout is set, so on later starts no view is
        // inflated and initBootViews never runs. mPlayViewPageHandler then stays null, which
        // removeMessage checks for.
        boolean firstStart = CheckUtils.isFirstStartApp(this);
        if (firstStart) {
            // The window feature has to be requested before setContentView, which is why this call
            // comes first.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_boot);
            //重置首次启动标志
            CheckUtils.hasStartTag(this);
            initBootViews();
        } else {
            //非首次启动,直接调转到MainActivity,但此Activity不保留在任务栈中
            gotoMainActivity();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, consuming it so the guide cannot be left with back. Any
        // other key returns false and is not handled here.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //关闭自动播放
        removeMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initBootViews(){
        mBootViewPager = (ViewPager) findViewById(R.id.boot_view_pager);
        mBootViewPager.setAdapter(new BootPageAdapter(getBootViewList()));
        mBootViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This scroll-tracking state is local to the listener: the last offset in pixels, a
            // count of zero-offset repeats, and the drag direction once it is locked.
            private int mLastPositionOffsetPixels;
            private int mPositionOffsetPixelsEqualZeroCount; //位移像素为0计数器
            private boolean isDirectionDecided;
            private boolean isLeft;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //触发结束跳转消除拉伸动画,以及禁止出现间隙
                mLeftEdge.finish();
                mRightEdge.finish();
                // A 0x0 size, together with finish(), keeps the glows from drawing during scrolls.
                mLeftEdge.setSize(0, 0);
                mRightEdge.setSize(0, 0);

                //第一次positionOffsetPixels不等于0的时候判断滑动方向
                if (positionOffsetPixels != 0 && mLastPositionOffsetPixels != 0) {
                    if (!isDirectionDecided) {
                        // The direction is fixed from two non-zero offsets in a row. A growing
                        // offset, for example 40 then 90 pixels, means the content is moving
                        // toward the next page and sets isLeft.
                        isLeft = positionOffsetPixels > mLastPositionOffsetPixels;
                        isDirectionDecided = true;
                        //从左边拉动,直接将计数清零
                        mPositionOffsetPixelsEqualZeroCount = 0;
                    }
                }

                //当positionOffsetPixels重新为0时才解除锁定
                if (positionOffsetPixels == 0) {
                    isDirectionDecided = false;
                    //判断是否两次相等,即拉动到第一页和最后一页松开
                    if (positionOffsetPixels == mLastPositionOffsetPixels) {
                        // The count goes up each time a zero offset follows a zero offset. Once it
                        // reaches 2 on any page after the first, the guide ends. The count is
                        // reset only when a new direction is locked.
                        mPositionOffsetPixelsEqualZeroCount++;
                        if (mPositionOffsetPixelsEqualZeroCount >= 2) {
                            if(position > 0){ //不在第一页时松开才跳转
                                //跳到主界面
                                gotoMainActivity();
                            }
                        }
                    }
                }

                mLastPositionOffsetPixels = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page restarts the 1.5 second countdown.
                mPagePosition = position;
                gotoNextPageDelay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_DRAGGING){  //页面滑动时消除handler消息
                    removeMessage();
                }

                // With three pages the last page is mPagePosition 2, since 2 + 1 >= 3. There, the
                // start of a drag while the direction is locked toward the next page leaves the
                // guide at once.
                if(mPagePosition + 1 >= mBootViewPager.getAdapter().getCount()
                        && state == ViewPager.SCROLL_STATE_DRAGGING
                        && isDirectionDecided
                        && isLeft){  //滑动到最后一页再继续滑动会跳转到Main界面
                    gotoMainActivity();
                }else if(state == ViewPager.SCROLL_STATE_IDLE){ //空闲时,发送viewPager跳转消息
                    gotoNextPageDelay();
                }
            }
        });

        //通过反射获取ViewPager的边缘效果
        mLeftEdge = ReflectHelper.getField(mBootViewPager, "mLeftEdge", EdgeEffect.class);
        // Both fields are assigned inside onCreate, before the pager is laid out and starts
        // reporting scrolls to onPageScrolled.
        mRightEdge = ReflectHelper.getField(mBootViewPager, "mRightEdge", EdgeEffect.class);

        // The listener schedules nothing until a page is selected or scrolling stops, so the first
        // advance from page 0 is queued here.
        mPlayViewPageHandler = new PlayViewPageHandler();
        //开启播放
        mPlayViewPageHandler.sendEmptyMessageDelayed(PLAY_VIEW_PAGE_TAG, 1500);
    }

    /**
     * 获取引导界面布局
     * @return 引导界面布局列表
     */
    private List<View> getBootViewList(){
        // Each drawable is loaded by Picasso, resized to the screen size and decoded as RGB_565,
        // then stretched with FIT_XY. The order of this array is the order of the pages.
        Integer[] bootViewResId = {
                R.drawable.boot_01,
                R.drawable.boot_02,
                R.drawable.boot_03
        };

        List<View> views = new ArrayList<>(bootViewResId.length);
        ImageView container;

        for(Integer resId : bootViewResId){
            container = new ImageView(this);
            Picasso.with(this)
                    .load(resId)
                    .resize(DimenHelper.getScreenWidth(this), DimenHelper.getScreenHeight(this))
                    .config(Bitmap.Config.RGB_565)
                    .into(container);
            container.setScaleType(ImageView.ScaleType.FIT_XY);

            views.add(container);
        }

        //最后一页点击进入主界面
        container = (ImageView) views.get(views.size() - 1);
        // Only the last image gets a click listener, so taps on earlier pages do nothing.
        EventRegisterHelper.with(container).register(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });

        return views;
    }

    /**
     * 跳转到程序主界面
     */
    private void gotoMainActivity(){
        // MainActivity is started before this activity finishes, so every exit path ends on the
        // main screen.
        startActivity(MainActivity.newIntent(this));
        finish();
    }

    /**
     * 显示下一页
     */
    private void gotoNextPage(){
        // This moves one page past the last selected page. The PLAY_VIEW_PAGE_TAG message that
        // calls it is queued only from page 0 at startup, or from gotoNextPageDelay while a next
        // page exists.
        mBootViewPager.setCurrentItem(mPagePosition + 1);
    }

    /**
     * 发送显示下一页消息
     */
    private void gotoNextPageDelay(){
        // 页面选中和滑动停止都会调用,只保留最新的一条消息
        removeMessage();
        // With three pages, positions 0 and 1 schedule the next page and position 2 schedules the
        // switch to MainActivity, each after 1500 ms.
        if(mPagePosition < mBootViewPager.getAdapter().getCount() - 1){
            //未到最后一页时延迟播放下一页
            mPlayViewPageHandler.sendEmptyMessageDelayed(PLAY_VIEW_PAGE_TAG, 1500);
        }else{
            mPlayViewPageHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY_TAG, 1500);
        }
    }

    /**
     * 移除播放下一页消息
     */
    private void removeMessage(){
        if(mPlayViewPageHandler != null){
            // Passing null removes every pending message of this handler, so queued page advances
            // and the pending switch to the main screen are both dropped.
            mPlayViewPageHandler.removeCallbacksAndMessages(null);
        }
    }

    private class PlayViewPageHandler extends Handler{
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case PLAY_VIEW_PAGE_TAG:
                    gotoNextPage();
                    break;
                case GOTO_MAIN_ACTIVITY_TAG:
                    // Queued page advances are cleared first, so none of them fires during or
                    // after the switch.
                    removeCallbacksAndMessages(null);
                    gotoMainActivity();
                    break;
            }
        }
    }

    /**
     * 引导页滚动页面适配器
     */
    private class BootPageAdapter extends PagerAdapter{

        /**
         * The pre-built page views are kept here, and the same instances are added and removed as
         * the pager asks, so each view is created only once.
         */
        private List<View> mViewList;

        BootPageAdapter(List<View> views){
            mViewList = views;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added before its layout params are read, because addView gives default
            // params to a child that has none. Both dimensions are then forced to MATCH_PARENT.
            container.addView(mViewList.get(position));
            View view = mViewList.get(position);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

    }
}
