/*
 * Builds a lock screen from a ViewPager of pages (an optional password view, a sliding main cell,
 * and optional notice and weather pages) plus a vertically draggable dragView driven by
 * ViewDragHelper. The constructor reads the unlock settings once; onFinishInflate then inflates
 * the pages, which must happen after the XML children exist. onInterceptTouchEvent sends
 * horizontal swipes and taps in the message area to the children, and hands vertical drags on the
 * main page to the helper, whose callbacks defer to the subclass's abstract slide methods.
 * Unlocking runs through onUnlockRequested, the delay-password check and, when unlockPasswordStyle
 * is 0, a broadcast posted 400 ms later. currentPage and mainPage are static, so every instance
 * shares them.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.receiver.BatteryMonitor;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.tracking.EventReporter;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.ScreenSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the slide geometry: the clamped top for dragView, reactions to its motion and
 * release, its placement during layout, and resource release on resume. This class owns page
 * setup, touch routing, page switching and the unlock broadcast.
 */
public abstract class LockPageLayout extends FrameLayout implements ViewPager.OnPageChangeListener, RightWeatherDetailLayout.OnSettingClickListener {
    private static final String TAG = LockPageLayout.class.getSimpleName();
    private LockPagerAdapter pagerAdapter;
    protected View dragView;
    protected LockerViewPager pager;
    /**
     * Read from the sliding cell on the first ACTION_DOWN on the main page while still 0, then
     * kept. With messageHeight it bounds the band where drags are left to children.
     */
    protected int messageWorkspaceHeight;
    /**
     * True while the pager is dragging or settling, and false once it is idle.
     */
    protected boolean pageScrolling;
    protected int slideDistance;
    protected int slideRange;
    protected int touchSlop;
    protected boolean settingOpened;
    /** Set once a slide on the main page has passed the distance that counts as done. */
    protected boolean slideFinished;
    protected float scrollOffset;
    protected LockScreen lockScreen;
    protected OnInteractListener onInteractListener;
    protected LockScreenLayout slidingCellLayout;
    protected PasswordLockView childView;
    protected RightWeatherDetailLayout weatherDetailLayout;
    //通过pagenumber来翻屏幕
    protected static int currentPage = -1;
    protected int passwordPage = -1;
    protected int noticePage = -1;
    protected int weatherPage = -1;
    protected static int mainPage = -1;
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Last pixel offset reported by onPageScrolled; it stays -1 until the pager first scrolls.
     */
    protected int pageOffsetPx = -1;
    /**
     * The pager callbacks only store DRAGGING or IDLE here; slideTo is the one place that stores
     * SETTLING.
     */
    protected int scrollState = android.support.v4.view.ViewPager.SCROLL_STATE_IDLE;
    protected float pageOffset = 0;
    protected RightCellSettingLayout rightCellSetting;

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent, so dispatchTouchEvent
     * can lift the block for multi-touch and then restore it.
     */
    protected boolean disallowIntercept = false;
    protected int messageHeight = 0;
    /**
     * Sent as the broadcast extra; it stays an empty string until a message package is set.
     */
    protected String msgPkgName = "";
    /**
     * Bound to the looper of the thread that built the view, so the delayed unlock runs on that
     * thread.
     */
    private Handler handler = new Handler();
    protected LayoutInflater inflater;
    private AppActions appActions;
    private EventReporter eventReporter;
    private SharedPrefStore prefs;
    protected int unlockMode;
    protected int unlockStyle;
    protected int mainScreenStyle;
    /**
     * Starts from prefs, but the delay-password checks can force it to 0 and restore it later.
     */
    protected int unlockPasswordStyle;

    /**
     * 72 dp in pixels, e.g. density 3.0 gives 216.
     */
    protected float unitPx;
    protected AppPrefs keyValueStore;
    protected BasedPrefs timeStore;
    protected VipPrefs weatherConfig;
    protected float downX;
    protected float downY;
    protected ScreenSize displayInfo;
    protected final ViewDragHelper dragHelper;
    /**
     * The helper's own slop, used for the horizontal-swipe test; touchSlop comes separately from
     * ViewConfiguration.
     */
    protected int dragTouchSlop;
    protected int maxFlingVelocity;
    protected Context context;
    protected int screenSaveMargin, pluginHeight, passwordTopMargin;

    public LockPageLayout(Context context) {
        this(context, null);
    }

    public LockPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        appActions = AppActions.getInstance(this.context);
        eventReporter = EventReporter.getInstance(context);
        prefs = SharedPrefStore.getInstance(LockerApplication.getInstance());

        // Settings are read only here, so a change takes effect only in a newly built layout.
        unlockMode = prefs.getInt("UNLOCK_MODE");
        unlockStyle = prefs.getInt("UNLOCK_STYLE");
        mainScreenStyle = prefs.getInt("MAIN_SCREEN_STYLE");
        unlockPasswordStyle = prefs.getInt("UNLOCK_PASSWORD_STYLE");
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());

        dragTouchSlop = dragHelper.getTouchSlop();
        ViewConfiguration.get(context);
        // Half of the platform's static maximum fling velocity.
        maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity() / 2;
        keyValueStore = new AppPrefs(this.context);
        timeStore = new BasedPrefs(LockerApplication.getInstance());
        weatherConfig = new VipPrefs(context);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        screenSaveMargin = getResources().getDimensionPixelSize(R.dimen.screen_save_margin_tb);
        pluginHeight = getResources().getDimensionPixelSize(R.dimen.lock_screen_plugin_height);
        passwordTopMargin = getResources().getDimensionPixelSize(R.dimen.lock_passwword_view_top_margin);
        displayInfo = ScreenSize.getInstance();
        unitPx = (float) displayInfo.density * 72;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Pages are built here rather than in the constructor because findViewById needs the
        // inflated XML children.
        initPager();

    }

    private void initPager() {
        dragView = findViewById(R.id.rl_drag);
        pager = (LockerViewPager) findViewById(R.id.pager_locker);
        //  往viewgroup中添加view
        initChildViews();

        pagerAdapter = new LockPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        //设置缓存的页面数量
        pager.setOffscreenPageLimit(4);
        // currentPage was just set to mainPage by initChildViews.
        pager.setCurrentItem(currentPage);
        // Inflated without a parent; it is attached to this layout only while shown.
        rightCellSetting = (RightCellSettingLayout) LayoutInflater.from(context).
                inflate(R.layout.activity_right_cell_setting, null);

        rightCellSetting
                .setDetachListener(new RightCellSettingLayout.OnBackListener() {
                    @Override
                    public void onBack() {
                        showPager();
                    }
                });
    }

    public void showPager() {
        if (rightCellSetting != null) {
            // The getParent checks here and in showRightCellSetting prevent a double remove or
            // double add. addView throws if the child already has a parent.
            if (rightCellSetting.getParent() != null) {
                this.removeView(rightCellSetting);
            }

        }

        pager.setVisibility(View.VISIBLE);
    }

    public void showRightCellSetting() {
        if (rightCellSetting != null) {
            if (rightCellSetting.getParent() == null) {
                this.addView(rightCellSetting);
            }

        }

        // With the pager GONE, the settings view added on top is the only visible content.
        pager.setVisibility(View.GONE);
    }

    public void initChildViews() {
        int layout = -1;
        // The first matching style wins; any style that matches none of them gets the slide-none
        // layout.
        if (LockStyleRouter.isStyleTwo(unlockStyle)) {
            layout = R.layout.child_number_view;
        } else if (LockStyleRouter.isStyleGroupThree(unlockStyle)) {
            layout = R.layout.child_picture_view;
        } else if (LockStyleRouter.isGPictureStyle(unlockStyle)) {
            layout = R.layout.child_g_picture_view;
        } else if (LockStyleRouter.isStyleOne(unlockStyle)) {
            layout = R.layout.child_pattern_view;
        } else if (LockStyleRouter.isStyleFour(unlockStyle)) {
            layout = R.layout.child_ppicture_view;
        } else if (LockStyleRouter.isStyleTwelve(unlockStyle)) {
            layout = R.layout.child_mix_pattern_view;
        } else {
            layout = R.layout.child_slidenone_view;
        }
        View view = inflater.inflate(layout, null);
        // Only a PasswordLockView is used. Otherwise childView stays null, no password page exists
        // and the sliding cell becomes page 0.
        if ((view != null) && (view instanceof PasswordLockView)) {
            childView = (PasswordLockView) view;
            // In mode 0 the password view is pager page 0, left of the sliding cell. In other
            // modes it is added to this FrameLayout after the pager, so it is drawn above it.
            if (unlockMode == 0) {
                pageViews.add(childView);
            } else {
                addView(childView);
            }
            // May hide childView and zero unlockPasswordStyle while the last unlock is within the
            // delay window.
            applyDelayPasswordLock();
            childView.setShowForgetPassword(true);
            childView.setPadding(0, passwordTopMargin, 0, 0);
            applyDelayPasswordLock();
        }
        // Styles 1 to 4 have their own layouts and any other value uses the default. unlockMode 0
        // picks the horizontal variant, any other mode the vertical one.
        if (mainScreenStyle == 4) {
            slidingCellLayout = (LockScreenLayout) inflater.inflate(unlockMode == 0 ? R.layout.child_slide_horizontal_online_view :
                    R.layout.child_slide_vertical_online_view, null);
        } else if (mainScreenStyle == 1) {
            slidingCellLayout = (LockScreenLayout) inflater.inflate(unlockMode == 0 ? R.layout.child_slide_horizontal_myname_view :
                    R.layout.child_slide_vertical_myname_view, null);
        } else if (mainScreenStyle == 2) {
            slidingCellLayout = (LockScreenLayout) inflater.inflate(unlockMode == 0 ? R.layout.child_slide_horizontal_mylover_view :
                    R.layout.child_slide_vertical_mylover_view, null);
        } else if (mainScreenStyle == 3) {
            slidingCellLayout = (LockScreenLayout) inflater.inflate(unlockMode == 0 ? R.layout.child_slide_horizontal_puzzle_view :
                    R.layout.child_slide_vertical_puzzle_view, null);
        } else {
            slidingCellLayout = (LockScreenLayout) inflater.inflate(unlockMode == 0 ? R.layout.child_slide_horizontal_view :
                    R.layout.child_slide_vertical_view, null);
        }
        // Always present, right after the password page if there is one; in mode 0 that makes it
        // index 1.
        pageViews.add(slidingCellLayout);
        // The weather page is added exactly when isRightScreenOn() and isRightScreenWeatherOn()
        // are both false; with the news on as well, the notice page (weather summary, timers and
        // news) comes before it, so the notice and weather indices point at these two pages.
        if (!weatherConfig.isRightScreenOn()) {
            if (weatherConfig.isRightScreenWeatherOn() || weatherConfig.isRightScreenNewsOn()) {

                // Reached with the news flag on: only the weather detail is added, and only when
                // the weather flag is off. No right cell view is added.
                if (!weatherConfig.isRightScreenWeatherOn()) {
                    weatherDetailLayout = (RightWeatherDetailLayout) inflater.inflate(R.layout.child_weather_detail_view, null);
                    weatherDetailLayout.setSettingOpenListener(this);
                    pageViews.add(weatherDetailLayout);
                }

            } else {
                // Reached only when all three flags are false. The pages then end with the right
                // cell view and then the weather detail, e.g. [password, sliding, right cell,
                // weather] at indices 0 to 3 in mode 0.
                pageViews.add(inflater.inflate(R.layout.child_right_cell_view, null));
                weatherDetailLayout = (RightWeatherDetailLayout) inflater.inflate(R.layout.child_weather_detail_view, null);
                weatherDetailLayout.setSettingOpenListener(this);
                pageViews.add(weatherDetailLayout);
            }
        }

        // Only currentPage is set here; passwordPage, noticePage and weatherPage keep their
        // values.
        currentPage = mainPage;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 响应左右滑动事件
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        // The parameter holds a scroll state. Settling is folded into dragging, so pageScrolling
        // stays true until the pager is idle.
        if (position == android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING
                || position == android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING) {
            scrollState = android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING;
            pageScrolling = true;
        } else {
            scrollState = android.support.v4.view.ViewPager.SCROLL_STATE_IDLE;
            pageScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
        pageOffsetPx = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {
        //position 当前页面，及你点击滑动的页面
        if (currentPage != 4) {
            currentPage = position;

            if (currentPage == weatherPage) {
                // Analytics event counted each time the weather page becomes current.
                eventReporter.report("进入天气页面的次数");
            } else if (currentPage == noticePage) {
                hideAppNotice();
            }
        }
        if (childView != null) {
            // Selecting page 0 or 1 always leaves close mode, whatever currentPage holds.
            if (childView.isCloseMode() && position < 2) {
                childView.setCloseMode(false);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The subclass places dragView after the FrameLayout pass, so its placement overrides the
        // default one.
        layoutSlidingChild(l, t, r, b);
    }

    /**
     * 设置监听器
     *
     * @param listener 被设置的监听器
     */
    public void setOnInteractListener(OnInteractListener listener) {
        onInteractListener = listener;
    }

    public void setLockScreen(LockScreen lockScreen) {
        this.lockScreen = lockScreen;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDo = false;
        // For multi-touch while a child blocks interception, the block is lifted for this one
        // dispatch so onInterceptTouchEvent and ancestors see the extra pointer. It is then
        // restored so the child keeps single-touch events.
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            isDo = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            isDo = super.dispatchTouchEvent(ev);
        }

        return isDo;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the curtain is shown or moving on the main page, no event is intercepted and any
        // pending drag is dropped.
        if (currentPage == mainPage && slidingCellLayout != null
                && (slidingCellLayout.isCurtainShown() || slidingCellLayout.isCurtainMoving())) {
            dragHelper.cancel();
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(ev);

        // Cancelling on UP or CANCEL clears the helper's pointer state, so the next gesture starts
        // fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        final int x_int = (int) x;
        final int y_int = (int) y;
        boolean interceptForDrag = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = x_int;
                downY = y_int;

                // The band check applies only on the main page. Workspace height is cached once,
                // but message height is re-read on each down because it varies.
                if(currentPage==mainPage) {
                if (slidingCellLayout != null) {
                    if(messageWorkspaceHeight==0){
                        messageWorkspaceHeight = slidingCellLayout.getMessageWorkSpaceHeight();
                    }
                    messageHeight = slidingCellLayout.getMessageHeight();
                }


                // Touches strictly inside the message band go to children. E.g. workspace 800,
                // message 300, plugin 100, margin 20 gives a band from 620 to 920, exclusive at
                // both ends.
                if (y_int > messageWorkspaceHeight-messageHeight+pluginHeight+screenSaveMargin && y_int < messageWorkspaceHeight+pluginHeight+screenSaveMargin) {
                    dragHelper.cancel();
                    return false;
                }

                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                final float dx = Math.abs(x_int - downX);
                final float dy = Math.abs(y_int - downY);

                // A move past the slop that is more horizontal than vertical is left to the
                // ViewPager. E.g. slop 16, dx 30, dy 10 means no intercept.
                if (dx > dragTouchSlop && dx > dy) {
                    dragHelper.cancel();
                    return false;
                }
                break;
            }
        }
        // The helper decides whether a vertical capture starts; if it throws, the result stays
        // false and the event goes to the children.
        try {
            interceptForDrag = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            // 忽略异常
        }

        return interceptForDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            dragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            // 忽略异常
        }
        // Always consumes, so the rest of any gesture that reaches this method keeps coming here
        // and feeding the helper.
        return true;
    }

    public void pauseSlidingCell() {
        if (slidingCellLayout != null) {
            slidingCellLayout.showCurtainAndReset();
        }
    }

    public void resumeLock() {
        releaseResources();
        if (slidingCellLayout != null) {
            slidingCellLayout.hideCurtainAndSlide();
        }
    }

    public void refreshWeatherDetail(boolean isWarning) {
        if (!weatherConfig.isRightScreenWeatherOn()) {
            if (weatherDetailLayout != null) {
                weatherDetailLayout.refreshWeather();

            }
        }
    }

    public void pauseWeatherDetail() {
        if (weatherDetailLayout != null) {
            weatherDetailLayout.stopRefresh();
        }
    }

    public void onUnlockRequested() {
        releaseDelayPasswordLock();

        if (unlockPasswordStyle == 0) {
            scheduleUnlock();
        }
    }

    @Override
    public void computeScroll() {
        // Advances the animation started by smoothSlideViewTo one frame at a time, invalidating
        // again until the helper reports it has finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

    }

    /**
     * Returns the top dragView may take for a proposed top and delta; clampViewPositionVertical
     * uses it as the clamped position.
     */
    public abstract int computeSlideOffset(int changedTop, int dy);

    public abstract void onChildPositionChanged(int left, int top, int dx, int dy);

    public abstract void onSlideReleased(float xvel, float yvel);

    public abstract void layoutSlidingChild(int left, int top, int right, int bottom);

    /**
     * Starts a settle of dragView to the given fraction of slideRange and returns true only if an
     * animation started; computeScroll then drives it.
     */
    boolean slideTo(float slideOffset) {
        scrollState = android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING;
        final int topBound = getPaddingBottom();
        // E.g. paddingBottom 0, slideRange 1000 and offset 0.5 give y = -500, moving the view up
        // by half the range.
        final int y = (int) -(topBound + slideRange * slideOffset);
        boolean isSlideOver = false;
        if (dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), y)) {
            ViewCompat.postInvalidateOnAnimation(this);
            isSlideOver = true;
        }
        return isSlideOver;
    }

    protected void notifyInteract(float slideOffset) {
        if (onInteractListener != null) {
            // Reports the shared static page index alongside the slide offset.
            onInteractListener.onInteract(currentPage, slideOffset);
        }
    }


    /**
     * 设置信息包名
     *
     * @param msgPkgName
     */
    public void setMsgPkgname(String msgPkgName) {
        this.msgPkgName = msgPkgName;
        if (childView != null) {
            childView.setMsgPkgname(msgPkgName);
        }
    }

    public void hideAppNotice() {
        if (slidingCellLayout != null) {
            View view = slidingCellLayout.getRightScreenNotice();
            if (view != null) {
                // The pref is written only on a visible-to-invisible change, so repeated calls do
                // not rewrite it.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                    keyValueStore.putBoolean("SHOW_APP_NOTICE", false);
                }
            }
        }
    }

    public boolean isWeatherPage() {
        return currentPage == weatherPage;
    }

    public boolean isRightSettingShown() {
        return rightCellSetting != null && rightCellSetting.getParent() != null;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only dragView is captured, and only on the main page, so other pages never drag
            // vertically.
            return currentPage == mainPage && child == dragView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Any positive range lets ViewDragHelper treat vertical movement past the slop as a
            // drag; the real limits come from computeSlideOffset.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Left is pinned at 0, so the drag is purely vertical.
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return computeSlideOffset(top, dy);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onChildPositionChanged(left, top, dx, dy);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The subclass decides where the view settles after release.
            onSlideReleased(xvel, yvel);
        }
    }

    public abstract void releaseResources();

    public void showWeatherPage() {
        // currentPage is set before moving the pager, so onPageSelected sees the same index.
        currentPage = weatherPage;
        if (pager != null) {
            pager.setCurrentItem(weatherPage);
        }
    }

    public void showNoticePage() {
        currentPage = noticePage;
        // Runs the delay check first, so the password view reappears if the window has lapsed.
        releaseDelayPasswordLock();
        if (pager != null) {
            pager.setCurrentItem(noticePage);
        }
        hideAppNotice();
    }

    public void showMainPage() {
        currentPage = mainPage;
        // Clears only the password view's package; msgPkgName keeps its value, so a later
        // broadcast still carries it.
        clearMsgPkgName();
        if (pager != null) {
            pager.setCurrentItem(mainPage);
            pager.setPagingEnabled(true);
        }
    }

    public void showPasswordPage() {
        // The pager is not moved here; only the index is recorded before the unlock request runs.
        currentPage = passwordPage;
        onUnlockRequested();
    }

    public void showMessagePage(String pkgName) {
        // For a null or empty package no unlock is requested, but the child still receives the
        // value below.
        if (!TextUtils.isEmpty(pkgName)) {
            releaseDelayPasswordLock();
            msgPkgName = pkgName;
            showPasswordPage();
        }
        if (childView != null) {
            childView.setMsgPkgname(pkgName);
        }
    }

    public void setLockCallback(LockScreenCallback callback) {
        if (slidingCellLayout != null) {
            // Forwards the callback to the sliding cell through its addMessage.
            slidingCellLayout.addMessage(callback);
        }
    }

    public void refreshSlidingCell() {
        if (slidingCellLayout != null) {
            slidingCellLayout.refreshCalendar();
        }
    }

    public void setSlidingProgress(int progress) {
        try {
            if (slidingCellLayout != null) {
                // Any exception thrown by setNoteNumber is swallowed, so progress updates never
                // crash the lock screen.
                slidingCellLayout.setNoteNumber(progress);
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }

    public void updateMessage(String pkgName, boolean bShow) {

        if (slidingCellLayout != null) {
            slidingCellLayout.updateMessage(pkgName, bShow);
        }

    }

    public void clearMsgPkgName() {
        if (childView != null) {
            childView.setMsgPkgname("");
        }
    }

    public void updateBatteryState(BatteryMonitor.BatteryState state) {
        if (slidingCellLayout != null) {
            slidingCellLayout.updateBattery(state);
        }
    }

    public void setTimerItems(List<TimerData> pendingItems) {
    }

    public void setSlidingFlags(boolean cameraVisible, boolean isRight) {
        if (slidingCellLayout != null) {
            slidingCellLayout.setCameraVisible(cameraVisible, isRight);
        }
    }

    public void setToolState(boolean hide) {
        if (slidingCellLayout != null) {
            slidingCellLayout.setToolState(hide);
        }
    }

    public LockScreenLayout getSlidingCellLayout() {
        return slidingCellLayout;
    }

    public interface OnInteractListener {

        /**
         * @param viewGroup 当前显示
         * @param offset 当前偏移量
         */
        void onInteract(int viewGroup, float offset);

    }

    protected void applyDelayPasswordLock() {
        // A stored delay of 0 turns the feature off; this method and releaseDelayPasswordLock read
        // the same key string.
        if (timeStore.getLong("DELAY_PASSWORD_TIME ", 0) == 0) {
            return;
        }
        boolean showPsw = CommonUtils.isWithinInterval(timeStore.getLong("UNLOCK_TIME", 0), timeStore.getLong("DELAY_PASSWORD_TIME ", 0));
        // Inside the window the password is skipped: style 0 makes onUnlockRequested broadcast
        // directly, and the password view is hidden.
        if (showPsw) {
            unlockPasswordStyle = 0;
            if (childView != null) {
                childView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void releaseDelayPasswordLock() {
        if (timeStore.getLong("DELAY_PASSWORD_TIME ", 0) == 0) {
            return;
        }
        boolean showPsw = CommonUtils.isWithinInterval(timeStore.getLong("UNLOCK_TIME", 0), timeStore.getLong("DELAY_PASSWORD_TIME ", 0));
        // Outside the window the saved password style is restored and the password view is shown
        // again.
        if (!showPsw) {
            unlockPasswordStyle = prefs.getInt("UNLOCK_PASSWORD_STYLE");
            if (childView != null) {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }


    protected void scheduleUnlock() {
        // The broadcast is sent 400 ms after the request, on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendUnlockBroadcast();
            }
        }, 400);
    }

    protected void sendUnlockBroadcast() {
        // The extra carries msgPkgName, an empty string when no message was chosen.
        Intent unlock = new Intent("ACTION_UNLOCK");
        unlock.putExtra("EXTRA_PKGNAME", msgPkgName);
        context.sendBroadcast(unlock);
    }

    @Override
    public void onSettingClick() {
        // A settings tap on the weather detail page replaces the pager with the settings view
        // until its back callback calls showPager.
        showRightCellSetting();

    }

}
