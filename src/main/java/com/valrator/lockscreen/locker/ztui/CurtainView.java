/*
 * A pull-down curtain panel. It inflates view_curtain, which holds a status-bar spacer, a content
 * column led by a hot-word search bar, and a rope. The panel is hidden by scrolling this view up
 * by the curtain's height: scrollY equal to curtainHeight is closed and 0 is open. Dragging or
 * tapping the rope moves the panel, and Scroller animations run through computeScroll. A
 * NewsRepository load reports back through onResult. A 200 result fills the search bar and enables
 * tap toggling. Whether the rope shows depends on a time interval stored in preferences, and a
 * handler message sent after closing swings the rope and re-checks that interval.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.news.HotWordCard;
import com.valrator.lockscreen.locker.lockscreen.news.NewsRepository;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ViewAnimUtils;

public class CurtainView extends RelativeLayout implements View.OnTouchListener, NewsRepository.StatusListener {
    private static String TAG = CurtainView.class.getSimpleName();
    public interface ScrollListener{
        void onOpenChanged(boolean open);
    }
    /**
     * Told the target state when an animation starts from a fully open or fully closed position,
     * and told open again after a drag release that leaves the curtain open.
     */
    private ScrollListener scrollListener;
    public void setOnScroller(ScrollListener scroller){
        this.scrollListener = scroller;
    }
    private Context context;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Raw screen Y values from the rope gesture. dragDelta is positive for a downward drag.
     */
    private int touchDownY = 0;
    private int touchMoveY = 0;
    private int dragDelta = 0;
    private int touchUpY = 0;
    /**
     * Measured after layout in posted runnables, so it is 0 until the first layout pass.
     */
    private int curtainHeight = 0;
    private boolean opened = false;
    /**
     * Set by scrollAnimate and kept up to date by computeScroll. onTouch ignores all events while
     * it is true.
     */
    private boolean scrolling = false;
    private boolean touching = false;
    /**
     * Both values are in milliseconds. closeDuration is also used for every drag-release
     * animation, whether it opens or closes.
     */
    private int closeDuration = 1000;
    private int openDuration = 1000;
    private LinearLayout contentLayout;
    private LayoutInflater inflater;
    private LinearLayout curtainLayout;
    private CurtainHandler handler;
    private ScreenSize screenMetrics;
    private AppPrefs settings;
    private Scroller scroller;
    private RopeView ropeView;
    private BasedPrefs prefs;
    private int pluginStyle;
    private boolean showSearch;
    /**
     * Set only by a 200 result while showSearch is true. Until then, toggleCurtain does nothing,
     * although dragging still moves the curtain.
     */
    private boolean searchReady;
    private boolean searchBarWord;
    private String searchUrl;
    private NewsRepository newsLoader;
    private HotWordCard hotWordSearch;
    private int searchShowTime;
    private long ropeShowTime;
    private int statusBarHeight;
    /**
     * When true, refreshNews skips reloading.
     */
    private boolean sdkSearch;
    private View statusBarView;

    public CurtainView(Context context) {
        super(context);
        init(context);
    }
    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * The handler, preferences, screen metrics and Scroller are all created here, before
     * onFinishInflate needs them.
     */
    private void init(Context context) {
        this.context = context;
        handler = new CurtainHandler(this);
        screenMetrics = ScreenSize.getInstance();
        settings = new AppPrefs(this.context);
        prefs = new BasedPrefs(LockerApplication.getInstance());
        pluginStyle = prefs.getInt("PLUGIN_STYLE", 1);
        searchUrl = prefs.getString("search_url", "http://www.searchthis.com/web?mgct=sb&o=YOUR_PARTNER_ID&q=%s");
        searchBarWord = prefs.getBoolean("search_bar_word",false);

        // With HIDE_STATUS_BAR on, the spacer collapses to 0, except on Samsung devices at API 23
        // or higher, which keep the status-bar height.
        if (settings.getBoolean("HIDE_STATUS_BAR", false)) {
            if (CommonUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarHeight = screenMetrics.statusBarHeight;
            } else {
                statusBarHeight = 0;
            }
        } else {
            statusBarHeight = screenMetrics.statusBarHeight;
        }
        scroller = new Scroller(context);
        screenHeight = screenMetrics.height;
        screenWidth = screenMetrics.width;
        this.setBackgroundColor(Color.argb(0, 0, 0, 0));
        inflater = LayoutInflater.from(this.context);
        sdkSearch = prefs.getBoolean("search_sdk",false);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated without a parent, so the root's XML layout params are not applied and addView
        // gives it default ones.
        View curtain = inflater.inflate(R.layout.view_curtain, null);
        statusBarView  = curtain.findViewById(R.id.view_status_bar);
        // The spacer pushes the curtain content down by the status-bar height.
        statusBarView.getLayoutParams().height = statusBarHeight;
        statusBarView.setLayoutParams(statusBarView.getLayoutParams());
        curtainLayout = (LinearLayout) curtain.findViewById(R.id.ll_curtain);
        contentLayout = (LinearLayout) curtain.findViewById(R.id.ll_curtain_content);
        // The search bar is added before the posted measurement, so curtainHeight includes it.
        initSearchBar();
        // Posting waits until after layout, when the height is known. Scrolling by that height
        // starts the curtain hidden.
        curtainLayout.post(new Runnable() {
            @Override
            public void run() {
                curtainHeight = curtainLayout.getHeight();
                scrollTo(0,curtainHeight);
            }
        });
        ropeView = (RopeView) curtain.findViewById(R.id.img_curtain_rope);
        RelativeLayout.LayoutParams ropeLp = (LayoutParams) ropeView.getLayoutParams();
        // Style 2 puts the rope on the left at 20% of the screen width, style 0 on the right at
        // 20%, and any other value on the right at 7%. On a 1080 px screen that is 216 px or 75
        // px.
        if (pluginStyle == 2) {
            ropeLp.leftMargin = (int) (screenWidth * 0.2);
            ropeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (pluginStyle == 0) {
            ropeLp.rightMargin = (int) (screenWidth * 0.2);
            ropeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            ropeLp.rightMargin = (int) (screenWidth * 0.07);
            ropeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        ropeView.setLayoutParams(ropeLp);
        addView(curtain);
        updateRopeVisibility();
        // Only the rope listens for touches, so drags elsewhere on the curtain do not move it.
        ropeView.setOnTouchListener(this);
    }
    private void initSearchBar() {
        newsLoader = new NewsRepository();
        newsLoader.setStatusListener(this);
        newsLoader.loadAll(context);
        View searchBar = inflateLayout(R.layout.hot_word_search_item);
        if (null!=searchBar) {
            hotWordSearch = new HotWordCard(context, searchBar,searchUrl);
            hotWordSearch.setLayoutStyle(2);
            hotWordSearch.setSearchEnabled(searchBarWord);
            // Index 0 replaces whatever child is first in the content column.
            setSearchView(searchBar,0);
        }
    }

    /**
     * Results that arrive while this is false are dropped, so it has to be set before a load
     * completes.
     */
    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    public void refreshNews(){
        if (!sdkSearch){
            if (null!=newsLoader){
                newsLoader.loadAll(context);
            }
        }
    }

    private View inflateLayout(int layoutId) {
        return inflater.inflate(layoutId, null);
    }

    /**
     * Any existing child at the index is removed first, so a null view just clears that slot.
     */
    private void setSearchView(View searchView,int index){
        if (null!=contentLayout.getChildAt(index)) {
            contentLayout.removeViewAt(index);
        }
        if (null!=searchView) {
            contentLayout.addView(searchView,index);
        }
    }

    @Override
    public void onResult(int code) {
        // Only a 200 result with showSearch on fills the search bar. The height is measured again
        // after layout, because new content can change it, and the curtain is scrolled back to
        // closed before it is shown.
        if (showSearch) {
            if (code == 200) {
                searchReady = true;
                hotWordSearch.setContent(LockerApplication.sNewsManager);
                curtainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        curtainHeight = curtainLayout.getHeight();
                        scrollTo(0, curtainHeight);
                        setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending rope message, so none is delivered after the view is detached.
        handler.removeCallbacksAndMessages(null);
        curtainLayout.removeCallbacks(null);
        ropeView.releaseBitmap();
        if (null!=newsLoader) {
            newsLoader.cancel();
        }
    }

    /**
     * Starting at 0 (open) reports closed, and starting at curtainHeight (closed) reports open. A
     * drag release from an in-between position matches neither, so nothing is reported here.
     */
    private void scrollAnimate(int startY, int dy, int duration) {
        scrolling = true;
        if (scrollListener!=null) {
            if (startY==0) {
                scrollListener.onOpenChanged(false);
            }else if (startY == curtainHeight) {
                scrollListener.onOpenChanged(true);
            }
        }
        // Scroller only computes positions. invalidate starts the draw passes that call
        // computeScroll, which applies them.
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll(){
        // Each frame applies the current offset and posts another invalidate. Once the animation
        // ends, scrolling returns to false.
        if (scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            this.postInvalidate();
            scrolling = true;
        }else{
            scrolling = false;
        }
        super.computeScroll();
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN returns true so the rope takes the gesture. MOVE and UP fall through to false, so
        // the rope's own onTouchEvent also sees them.
        if (!scrolling) {
            int gap;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = false;
                    touchDownY = (int) event.getRawY();
                    gap = touchDownY - (int) event.getX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    touchMoveY = (int) event.getRawY();
                    dragDelta = touchMoveY - touchDownY;
                    // An upward drag moves only an open curtain, up to curtainLayout's bottom.
                    // Dragging 120 px up gives scrollY 120. A downward drag moves only a closed
                    // curtain, limited to curtainHeight: with a height of 800, a 300 px drag gives
                    // scrollY 500. Past the limit, the last position stays.
                    if (dragDelta < 0) {
                        if (opened) {
                            int maxHeigt = curtainLayout.getBottom();
                            if (Math.abs(dragDelta) <= maxHeigt - 0) {
                                scrollTo(0, -dragDelta);
                            }
                        }
                    } else {
                        if (!opened) {
                            if (dragDelta <= curtainHeight) {
                                scrollTo(0, curtainHeight - dragDelta);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    touchUpY = (int) event.getRawY();
                    // A release within 10 px of the press counts as a tap and goes through
                    // toggleCurtain, with its rapid-tap and searchReady checks.
                    if (Math.abs(touchUpY - touchDownY) < 10) {
                        toggleCurtain();
                    } else {
                        // Past half the height, the drag completes; otherwise the curtain springs
                        // back. With a height of 800, releasing an open curtain after dragging 500
                        // px up animates from 500 by 300 to closed. Dragging only 300 px up
                        // animates back to 0, and it stays open.
                        if (touchDownY > touchUpY) {
                            if (opened) {
                                if (Math.abs(dragDelta) > curtainHeight / 2) {
                                    scrollAnimate(getScrollY(), curtainHeight - getScrollY(), closeDuration);
                                    opened = false;
                                } else {
                                    scrollAnimate(getScrollY(), -getScrollY(), closeDuration);
                                    opened = true;
                                }
                            }
                        } else if (!opened) {
                            if (dragDelta > curtainHeight / 2) {
                                scrollAnimate(getScrollY(), -getScrollY(), closeDuration);
                                opened = true;
                            } else {
                                scrollAnimate(getScrollY(), curtainHeight - getScrollY(), closeDuration);
                                opened = false;
                            }
                        }
                        // Runs whenever the release leaves the curtain open, including a
                        // spring-back. It reports open again and stamps the rope time if the
                        // interval has passed.
                        if (scrollListener != null && opened) {
                            scrollListener.onOpenChanged(true);
                            checkRopeTime(true);
                        }
                    }
                    break;
            }
        }
        return false;
    }

    public void toggleCurtain() {
        // Ignored within 500 ms of the last accepted tap, and ignored entirely before the search
        // results are ready.
        if (!isRapidTap() && searchReady) {
            if (opened) {
                // Removing any pending message first leaves at most one. It fires after
                // closeDuration, when the close animation should have finished, and swings the
                // rope.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, closeDuration);
                scrollAnimate(0, curtainHeight, closeDuration);
            } else {
                // Opening stamps the rope time if the interval has passed, which hides the rope at
                // the next visibility update.
                checkRopeTime(true);
                scrollAnimate(curtainHeight, -curtainHeight, openDuration);
            }
            opened = !opened;
            refreshNews();
        }
    }

    /**
     * The swing starts only if the rope is currently shown.
     */
    private void startRopeAnimation() {
        if (null!=ropeView && ropeView.isShown()) {
            ropeView.startSwing();
        }
    }

    public void stopRopeAnimation() {
        if (null!=ropeView && ropeView.isShown()) {
            ropeView.clearAnimation();
        }
    }

    /**
     * Fades the rope in when the interval has passed since the last stamp, and out otherwise.
     */
    public void updateRopeVisibility() {
        if (ropeView != null) {
            if (checkRopeTime(false)) {
                ViewAnimUtils.fadeAlpha(ropeView, 0.0f, 1.0f, View.VISIBLE);
            } else {
                ViewAnimUtils.fadeAlpha(ropeView, 1.0f, 0.0f, View.GONE);
            }
        }
    }

    /**
     * Ready when CommonUtils.isIntervalElapsed reports that search_show_time hours (default 1)
     * have passed since the SHOW_SEARCH_ROPE_TIME stamp (default 0). A reset writes the current
     * time only when ready, which starts a new waiting interval.
     */
    private boolean checkRopeTime(boolean reset) {
        boolean isReady;
        searchShowTime = prefs.getInt("search_show_time", 1);
        ropeShowTime = prefs.getLong("SHOW_SEARCH_ROPE_TIME", 0);
        if (!CommonUtils.isIntervalElapsed(ropeShowTime, CommonUtils.hoursToMillis(searchShowTime))) {
            isReady = false;
        } else {
            isReady = true;
            if (reset) {
                prefs.putLong("SHOW_SEARCH_ROPE_TIME", System.currentTimeMillis());
            }
        }
        return isReady;
    }

    /**
     * Unlike AdLoadHandler, this is an inner class, so besides the owner it also holds an implicit
     * reference to its CurtainView.
     */
    public class CurtainHandler extends WeakHandler {

        public CurtainHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Object owner, Message msg) {
            // Message 1 is sent only by toggleCurtain when it closes the curtain.
            if (owner!=null) {
                switch (msg.what) {
                    case 1:
                        ((CurtainView) owner).startRopeAnimation();
                        ((CurtainView) owner).updateRopeVisibility();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Static, so the rapid-tap window is shared by every CurtainView instance.
     */
    private static long lastTapTime;
    private boolean isRapidTap() {
        long now = System.currentTimeMillis();
        long diffTime = now - lastTapTime;
        // A tap is rapid only when it lands 1 to 499 ms after the last accepted tap, and rapid
        // taps do not move the stamp. With taps at t, t+300 and t+600, the second is rejected and
        // the third is accepted, because it is 600 ms after t.
        boolean isRapidTap = 0 < diffTime && diffTime < 500L;
        if (!isRapidTap) {
            lastTapTime = now;
            isRapidTap = false;
        } else {
            isRapidTap = true;
        }
        return isRapidTap;
    }
}
