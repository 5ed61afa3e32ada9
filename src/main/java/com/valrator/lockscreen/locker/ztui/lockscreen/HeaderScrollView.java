/*
 * Scrolls a weather-and-timer header off the top before a news list takes over vertical scrolling.
 * onMeasure makes the view taller by maxScrollY (header height minus the top offset), so scrolling
 * that far still fills the parent. While the header is not fully scrolled, dispatchTouchEvent
 * tracks vertical drags with scrollBy and, on release, starts a Scroller animation that snaps open
 * or closed. computeScroll steps that animation, and in direction 1 it hands the remaining motion
 * to the ScrollableHelper once the header is fully scrolled. Every move passes through scrollTo,
 * which clamps the position, records scrollY and notifies the listener; reset collapses the view
 * again.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerDao;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.lockscreen.news.NewsContentItem;
import com.valrator.lockscreen.locker.lockscreen.news.TimerPluginListBuilder;
import com.valrator.lockscreen.locker.lockscreen.weather.WeatherInfo;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

import java.util.List;

public class HeaderScrollView extends LinearLayout implements View.OnClickListener {
    /**
     * Called from scrollTo with the clamped y and maxScrollY, including calls that do not change
     * the position.
     */
    private OnScrollListener scrollListener;
    private Context context;
    private AppPrefs prefs;

    private boolean timerShown;

    private LinearLayout headerLayout;
    private NewsContentItem newsItem;
    private RelativeLayout weatherLayout;

    private TimerPluginListBuilder newsTimerHelper;
    private TimerDao timerManager;
    private LinearLayout timerLayout;

    private WeatherView weatherView;
    private WeatherViewSmall weatherViewOne;
    private WeatherViewSmall weatherViewTwo;
    private WeatherViewSmall weatherViewThree;

    private Scroller scroller;

    private ScrollableHelper scrollHelper;

    /**
     * True until the first touch while fully scrolled has refreshed the news item; reset sets it
     * again.
     */
    private boolean needsReset;
    /**
     * Set when the header reaches or snaps toward full scroll; only reset clears it.
     */
    private boolean expanded;
    private boolean isTouchHandled;
    private boolean isVerticalDrag;
    /**
     * True when the down point plus the current scroll offset falls within the header height,
     * meaning the gesture began on the header.
     */
    private boolean atBottom;

    /**
     * maxScrollY is headerHeight minus topOffset; minScrollY stays 0; scrollY mirrors the last
     * clamped scrollTo target; lastScrollY is the Scroller position of the previous animation
     * frame.
     */
    private int headerHeight;
    private int maxScrollY;
    private int minScrollY;
    private int scrollY;
    private int lastScrollY;

    private float downX;
    private float downY;
    private float lastY;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int sdkVersion;
    private VelocityTracker velocityTracker;

    /**
     * 2 when the release velocity is positive (finger moving down), otherwise 1; computeScroll
     * branches on it.
     */
    private int scrollDirection;
    private int topOffset;

    /**
     * Static, so the 800 ms click window is shared by every instance.
     */
    private static long lastClickTime;

    private String newsType = "new";

    private WeatherInfo weatherData;
    private BasedPrefs settings;

    public interface OnScrollListener {
        /*
         * This is called on every scroll event.
         */
        public void onScrolled(int y, int maxY);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;

    }

    public HeaderScrollView(Context context) {
        this(context, null);
    }

    public HeaderScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**************************************************************************************************
     * Initialization
     **************************************************************************************************/

    private void init(Context context) {
        topOffset = 0;
        maxScrollY = 0;
        minScrollY = 0;
        // Armed so that the first touch after full scroll refreshes the news list.
        needsReset = true;
        isVerticalDrag = false;

        this.context = context;
        prefs = new AppPrefs(this.context);
        settings = new BasedPrefs(LockerApplication.getInstance());

        timerManager = new TimerDao(this.context.getApplicationContext());

        scroller = new Scroller(this.context);

        scrollHelper = new ScrollableHelper();

        final ViewConfiguration configuration = ViewConfiguration.get(this.context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        sdkVersion = android.os.Build.VERSION.SDK_INT;

        // Taken once here; bindWeatherViews reads this field rather than the application field.
        weatherData = LockerApplication.sWeatherManager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerLayout = findViewById(R.id.weather_timer_rLyt);
        weatherLayout = findViewById(R.id.item_weather_layout);
        weatherView = findViewById(R.id.weather_layout);
        weatherViewOne = findViewById(R.id.weather_layout_one);
        weatherViewTwo = findViewById(R.id.weather_layout_two);
        weatherViewThree = findViewById(R.id.weather_layout_three);
        timerLayout = findViewById(R.id.item_timer_layout);
        // Built before refreshTimer, which skips populating when the helper is still null.
        newsTimerHelper = new TimerPluginListBuilder(context, timerLayout);
        refreshTimer();

        bindWeatherViews();
        weatherLayout.setOnClickListener(this);

        newsItem = findViewById(R.id.news_fLyt);

        newsItem.clearData();
        newsItem.loadNews(newsType, 0, "0", 0);
        // Registers the news item as the container whose canScrollUp and fling2 are consulted
        // during scrolling.
        scrollHelper.setCurrentScrollableContainer(newsItem);
    }

    /**
     * Bind weather bean to the weather view component
     */
    public void bindWeatherViews() {
        if (weatherData != null) {
            weatherView.setWeatherInfo(weatherData);
            weatherView.setCurrentVisibility(VISIBLE);
            // Forecast entries 1 to 3 go to the three small views, so the list needs at least four
            // entries or get throws IndexOutOfBoundsException.
            weatherViewOne.setWeatherInfo((WeatherInfo.WeatherDayInfo) weatherData.getForecastList().get(1));
            weatherViewOne.setFutureVisibility(VISIBLE);
            weatherViewOne.setVerticalViewVisibility(INVISIBLE);
            weatherViewTwo.setWeatherInfo((WeatherInfo.WeatherDayInfo) weatherData.getForecastList().get(2));
            weatherViewTwo.setFutureVisibility(VISIBLE);
            weatherViewTwo.setVerticalViewVisibility(INVISIBLE);
            weatherViewThree.setWeatherInfo((WeatherInfo.WeatherDayInfo) weatherData.getForecastList().get(3));
            weatherViewThree.setFutureVisibility(VISIBLE);
            weatherViewThree.setVerticalViewVisibility(INVISIBLE);
        }
    }

    /**************************************************************************************************
     * Timer View Handling
     **************************************************************************************************/

    public void refreshTimer() {
        // Runs only when the PLUGIN_TIMER_SHOW setting is true (default true) and the DAO exists;
        // timerShown becomes true even if the query returns nothing, while populate runs only for
        // a non-empty list.
        if (settings.getBoolean("PLUGIN_TIMER_SHOW", true)) {
            if (timerManager != null) {
                timerShown = true;
                List<TimerData> list = timerManager.queryAll();
                if (list != null && list.size() > 0) {
                    timerShown = true;
                    if (newsTimerHelper != null) {
                        newsTimerHelper.populate(list);
                    }
                }
            }
        }
    }

    /**************************************************************************************************
     * Listener
     **************************************************************************************************/

    @Override
    public void onClick(View v) {
        // A click is ignored if it comes less than 800 ms after the last accepted one.
        if (!isRapidClick()) {
            switch (v.getId()) {
                case R.id.item_weather_layout:
                    LockScreenManager.getInstance(context).onResume();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Judge if double-click view
     *
     * @return <code>false</code> No
     * <code>true</code> Yes
     */
    private boolean isRapidClick() {
        boolean isRapidClick;
        final long currentClickTime = System.currentTimeMillis();
        // Example: the last accepted click was at 1000 and this one is at 1500, so the difference
        // is 500 and the click counts as rapid. lastClickTime is not updated, so the next click is
        // measured from 1000 again. A difference of zero or less counts as not rapid.
        final long anticipatedClickTime = currentClickTime - lastClickTime;

        if (0 < anticipatedClickTime && anticipatedClickTime < 800L) {
            isRapidClick = true;
        } else {
            lastClickTime = currentClickTime;
            isRapidClick = false;
        }

        return isRapidClick;
    }

    /**
     * Set top offset
     * @param topOffset value
     */
    public void setTopOffset(int topOffset) {
        // Takes effect only at the next onMeasure, which derives maxScrollY from it.
        this.topOffset = topOffset;
    }

    /**************************************************************************************************
     * Measuring and scrolling
     **************************************************************************************************/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a header of 300, an offset of 50 and a parent height of 1000 give maxScrollY
        // 250 and an exact height of 1250, so after 250 px of scroll the 1000 px window shows the
        // last 50 px of the header plus the content.
        measureChildWithMargins(headerLayout, widthMeasureSpec, 0, 0, 0);
        headerHeight = headerLayout.getMeasuredHeight();
        maxScrollY = headerHeight - topOffset;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Once fully scrolled, every event goes straight to the children; the first one refreshes
        // the news item once, and weather clicks are disabled until reset.
        if (scrollY == maxScrollY) {
            if (needsReset) {
                newsItem.refresh();
                needsReset = false;
            }

            expanded = true;
            weatherLayout.setClickable(false);
            return super.dispatchTouchEvent(event);
        }

        final float contentX = event.getX();
        final float contentY = event.getY();

        final float contentDiffX = Math.abs(contentX - downX);
        final float contentDiffY = Math.abs(contentY - downY);

        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchHandled = false;
                isVerticalDrag = false;
                downX = contentX;
                downY = contentY;
                lastY = contentY;
                // Uses the current scroll offset so the check is done in content coordinates, not
                // screen coordinates.
                updateAtBottom((int) contentY, headerHeight, getScrollY());
                // A new touch stops any running snap or fling animation.
                scroller.abortAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isTouchHandled) {
                    // Positive when the finger moves up, which increases the scroll offset.
                    final float diffY = lastY - contentY;
                    lastY = contentY;

                    // Determine if the touch event was a horizontal or vertical scroll.
                    if (contentDiffX > touchSlop && contentDiffX > contentDiffY) {
                        isVerticalDrag = false;
                    } else if (contentDiffY > touchSlop && contentDiffY > contentDiffX) {
                        isVerticalDrag = true;
                    }

                    // If the touch event was a vertical scroll, handle it.
                    // If the header is fully scrolled, only handle it if the content is at its top
                    // or the touch started within the header.
                    if (!isVerticalDrag || isFullyScrolled() && !scrollHelper.canScrollUp() && !atBottom) {
                        break;
                    }

                    // Round the diff to an amount to scroll.
                    int distance = (int) (diffY + 0.5);
                    // scrollBy clamps the result to the range minScrollY to maxScrollY.
                    scrollBy(0, distance);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_UP:
                if (isVerticalDrag) {
                    // Velocity in pixels per second, capped at the system maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    scrollDirection = velocity > 0 ? 2 : 1;
                    scroller.fling(0, getScrollY(), 0, -(int) velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    // Baseline for the per-frame delta that computeScroll applies in direction 2.
                    lastScrollY = getScrollY();

                    // Snap threshold is a third of the range. Example with maxScrollY 300:
                    // releasing at 150 animates from 150 to 300 over 500 ms and marks the view
                    // expanded, while releasing at 80 animates back to 0 over 300 ms.
                    final int height = maxScrollY / 3;

                    if (scrollY >= height && scrollY < maxScrollY) {
                        final int distance = maxScrollY - scrollY;
                        final int duration = 500;
                        scroller.startScroll(0, scrollY, 0, distance, duration);
                        expanded = true;
                    } else {
                        final int distance = -scrollY;
                        final int duration = 300;
                        scroller.startScroll(0, scrollY, 0, distance, duration);
                    }

                    invalidate();
                    recycleVelocityTracker();
                    final int action = event.getAction();
                    // Children receive CANCEL instead of UP, so the drag is not also treated as a
                    // tap; the original action is then restored on the shared event object.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    boolean retVal = super.dispatchTouchEvent(event);
                    event.setAction(action);
                    return retVal;
                }
                break;
        }

        // Children still see the event, but the view always reports it as consumed so it keeps
        // receiving the rest of the gesture.
        super.dispatchTouchEvent(event);
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Collapses to offset 0, rearms the news refresh, re-enables weather clicks and scrolls the
     * news list back to its top.
     */
    public void reset() {
        newsItem.addHotWords();
        needsReset = true;
        expanded = false;
        weatherLayout.setClickable(true);
        newsItem.scrollToTop();
        scrollTo(0, 0);
        invalidate();
    }

    public boolean isFullyScrolled() {
        return scrollY == maxScrollY;
    }

    private void updateAtBottom(int y, int maxForwardY, int deltaY) {
        // Example: a touch at y 120 with a scroll of 100 and a header of 300 gives 220 <= 300, so
        // atBottom is true.
        atBottom = y + deltaY <= maxForwardY;
    }

    private void trackVelocity(MotionEvent event) {
        // Obtained lazily and reused until recycleVelocityTracker releases it on CANCEL or on a
        // vertical UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currentY = scroller.getCurrY();

            // Direction 1: the view follows the Scroller until it is fully scrolled, then passes
            // the remaining distance and time to scrollHelper.fling2 and stops its own animation.
            if (scrollDirection == 1) {
                if (isFullyScrolled()) {
                    expanded = true;

                    final int maxForwardDistance = scroller.getFinalY() - currentY;
                    final int duration = remainingDuration(scroller.getDuration(), scroller.timePassed());
                    scrollHelper.fling2(computeFlingVelocity(maxForwardDistance, duration), maxForwardDistance, duration);
                    scroller.abortAnimation();
                    return;
                } else {
                    scrollTo(0, currentY);
                    invalidate();
                }
            } else {
                // Direction 2: if the news list cannot scroll up and the gesture did not start on
                // the header, the frame only invalidates; otherwise it applies the delta since the
                // last frame and stops at minScrollY.
                if (!scrollHelper.canScrollUp() && !atBottom) {
                    invalidate();
                } else {
                    final int deltaY = currentY - lastScrollY;
                    scrollTo(0, getScrollY() + deltaY);

                    if (scrollY <= minScrollY) {
                        scroller.abortAnimation();
                        return;
                    }

                    invalidate();
                }
            }

            lastScrollY = currentY;
        }
    }

    @SuppressLint("NewApi")
    private int computeFlingVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }

        // On API 14 and later this uses the Scroller's current velocity; otherwise it uses
        // distance divided by duration, an integer division in pixels per millisecond.
        return sdkVersion >= 14 ? (int) scroller.getCurrVelocity() : distance / duration;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Example: a current offset of 280, y of 40 and a max of 300 give a target of 320, which
        // clamps to 300, so super.scrollBy moves by 20. View.scrollBy then goes through scrollTo,
        // which clamps again and updates scrollY.
        int scrollY = getScrollY() + y;

        // Clamp the target between the minimum and maximum y values.
        if (scrollY >= maxScrollY) {
            scrollY = maxScrollY;
        } else if (scrollY <= minScrollY) {
            scrollY = minScrollY;
        }

        super.scrollBy(x, scrollY - getScrollY());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path ends here, so scrollY always matches the clamped position that the
        // listener sees.
        if (y >= maxScrollY) {
            y = maxScrollY;
        } else if (y <= minScrollY) {
            y = minScrollY;
        }

        scrollY = y;

        if (scrollListener != null) {
            scrollListener.onScrolled(scrollY, maxScrollY);
        }

        super.scrollTo(x, y);
    }

    private int remainingDuration(int duration, int timePassed) {
        // Milliseconds left in the current Scroller animation.
        return duration - timePassed;
    }

    /**************************************************************************************************
     * Utils
     **************************************************************************************************/

    public int getMaxY() {
        // Stays 0 until the first onMeasure sets it.
        return maxScrollY;
    }
}
