/*
 * Builds and drives the lock screen's main page: after inflation it looks up its child views,
 * optionally wires a pull-down curtain with a touch mask, prepares a settings popup, adds at most
 * one clock plugin and sets up a swipeable message list backed by MessageListAdapter. Outside
 * callers then feed it messages, note counts, battery state and slide offsets. In return the
 * layout keeps a cached message height, a blur flag and the list dividers in step with the list
 * contents. Curtain closing runs through LockHandler messages, delayed by a second when a
 * shrinking height suggests the soft keyboard is up. A receiver registered after inflation and
 * removed on detach pushes time text into the calendar plugin.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.receiver.BatteryMonitor;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.lockscreen.LockScreenConfig;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PopupHelper;
import com.valrator.lockscreen.locker.utils.ViewAnimUtils;
import com.valrator.lockscreen.locker.utils.watcher.CameraWatcher;
import com.valrator.lockscreen.locker.ztui.AnimatedUnlockView;
import com.valrator.lockscreen.locker.ztui.CameraImageView;
import com.valrator.lockscreen.locker.ztui.ColorPictureView;
import com.valrator.lockscreen.locker.ztui.CurtainView;
import com.valrator.lockscreen.locker.ztui.LockPluginBatteryView;
import com.valrator.lockscreen.locker.ztui.LockPluginCalendarView;
import com.valrator.lockscreen.locker.ztui.LockPluginOnlyTextView;
import com.valrator.lockscreen.locker.ztui.NoteImageview;
import com.valrator.lockscreen.locker.ztui.WeakHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply updateMessageVisibility, which this class calls when the list gains its first
 * message, becomes empty or setHasMessage is used.
 */
public abstract class LockScreenLayout extends BaseLockScreenLayout implements View.OnClickListener, CurtainView.ScrollListener {

    /**
     * Set only through setHasMessage; addMessage and updateMessage change visibility directly and
     * leave this flag as it was.
     */
    boolean hasMessage = false;
    private RelativeLayout maskLayout;
    private LinearLayout settingLayout;
    private LockHandler handler = new LockHandler(this);
    /**
     * messageShown pairs each setBlurBackground(true) with one later setBlurBackground(false), so
     * the blur is switched once per empty/non-empty change rather than per message. keyboardShown
     * is set by onSizeChanged and read to choose the closing delay.
     */
    private boolean messageShown = false, keyboardShown = false;
    /**
     * messageHeight caches the visible height of the message rows, capped at the list height;
     * hideDelay is the delay in milliseconds for the next handler message, either 0 or 1000.
     */
    private int messageHeight, hideDelay = 0;
    /* Widgets*/
    private CurtainView curtainView;
    private View shortcutToolsContainer;
    private ColorPictureView colorPictureView;
    private View messageTopDivider;
    private View messageBottomDivider;
    /**
     * Field initializers run after the super constructor returns, so these two preference reads
     * depend on BaseLockScreenLayout having already set context and appPrefs.
     */
    private boolean skipSearch = new VipPrefs(context).isScreenSearchOn();
    private boolean searchShown = appPrefs.getBoolean("search_show", true);
    private NoteImageview noteImageView;
    private ImageButton settingsButton;
    private PopupHelper settingPopup;
    private LinearLayout pluginContainer;
    private LockPluginCalendarView calendarPlugin;
    private LockPluginOnlyTextView onlyTextPlugin;
    private LockPluginBatteryView batteryPlugin;
    private AnimatedUnlockView slideUnlockView;
    /**
     * Stays null unless initViews shows the notice, so the slide-offset code and
     * getRightScreenNotice must allow for null.
     */
    private View rightScreenNotice;
    private MessageWorkSpaceView messageWorkSpace;
    private CameraImageView cameraButton;
    private MessageListAdapter messageAdapter;
    private TimeReceiver timeReceiver;
    private SwipeTouchCallback messageTouchCallback;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Constructor
     */
    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null check keeps a second inflation callback from registering a second receiver for
        // the same action.
        if (timeReceiver == null) {
            timeReceiver = new TimeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("update_time");
            context.registerReceiver(timeReceiver, filter);
        }
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping pending messages stops a delayed curtain toggle or keyboard hide from running
        // on a detached view.
        handler.removeCallbacksAndMessages(null);
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
        }
        timeReceiver = null;
        if (messageAdapter != null) {
            messageAdapter.recycleBitmaps();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Init Views.
     */
    private void initViews() {
        // The curtain is wired only when screen search is off, the curtain is available and the
        // search preference is on; otherwise curtainView and maskLayout stay null and every
        // curtain method below does nothing.
        if (!skipSearch && LockerUtils.isCurtainAvailable(context, appPrefs) && searchShown) {
            curtainView = (CurtainView) findViewById(R.id.cur_layout);
            curtainView.setShowSearch(searchShown);
            curtainView.setOnScroller(this);
            curtainView.setVisibility(INVISIBLE);
            maskLayout = (RelativeLayout) findViewById(R.id.rl_mask);
            maskLayout.setOnClickListener(this);
            // A touch closes the curtain once, on its down event; the touch is consumed, so no
            // further event or click of the same touch toggles it again.
            maskLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        closeCurtain();
                    }
                    return true;
                }
            });
        }

        this.settingsButton = (ImageButton) findViewById(R.id.lockscreen_detail_settings_imb);
        settingsButton.setOnClickListener(this);
        // Inflated with no parent because it is shown only through the settings popup prepared
        // below, not added to this layout.
        settingLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.screen_lock_setting_layout, null);
        TextView settingTextView = (TextView) settingLayout.findViewById(R.id.screen_lock_setting_text);
        settingTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, openActivity here only points the lock screen manager's
                // message source at the theme activity name and refreshes, then the popup is
                // closed.
                openActivity("com.valrator.lockscreen.locker.theme.activity.ThemeInfoActivity");
                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
            }
        });

        this.settingPopup = new PopupHelper();
        settingPopup.preparePopupLeft(context, settingLayout, settingsButton);


        findViewById(R.id.view_fill).setOnClickListener(this);
        this.slideUnlockView = (AnimatedUnlockView) findViewById(R.id.slide_unlock_view);
        this.pluginContainer = (LinearLayout) findViewById(R.id.ll_plugin_locker);
        this.messageTopDivider = findViewById(R.id.message_top_divider);
        this.messageBottomDivider = findViewById(R.id.message_bottom_divider);
        this.messageWorkSpace = (MessageWorkSpaceView) findViewById(R.id.message_layout);
        this.cameraButton = (CameraImageView) findViewById(R.id.shortcut_camera);
        cameraButton.setOnClickListener(this);
        this.shortcutToolsContainer = findViewById(R.id.fl_shortcut_tools);
        this.colorPictureView = (ColorPictureView) findViewById(R.id.shortcut_tools);
        colorPictureView.setColor(appPrefs.getInt("TOOLS_COLOR", ThemeColors.DEFAULT_TOOLS_COLOR));
        shortcutToolsContainer.setOnClickListener(this);

        noteImageView = (NoteImageview) findViewById(R.id.img_note);
        noteImageView.setmNoteColor(getResources().getColor(R.color.faq_question));

        // Sets the manager's message source to the default target and refreshes messages as soon
        // as the views exist.
        openActivity(LockScreenConfig.DEFAULT_TARGET);

        // Clicking the notice stores SHOW_APP_NOTICE as false, so after one click it stays hidden
        // on later inflations.
        if (NotifyPrefs.getBoolean("SHOW_APP_NOTICE", true) && !new VipPrefs(context).isRightScreenOn()) {
            rightScreenNotice = findViewById(R.id.iv_right_screen_notice);
            rightScreenNotice.setVisibility(VISIBLE);
            rightScreenNotice.setOnClickListener(this);
        }

        initPlugins();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Normal top-to-bottom order, so the newest message added at the end sits at the bottom of
        // the list.
        layoutManager.setReverseLayout(false);
        messageWorkSpace.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.color.transparent), true);
        itemDecoration.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.message_padding));
        messageWorkSpace.addItemDecoration(itemDecoration);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        messageWorkSpace.setItemAnimator(itemAnimator);

        messageAdapter = new MessageListAdapter(context);
        messageWorkSpace.setAdapter(messageAdapter);

        // SwipeTouchCallback gets the adapter, so swipe gestures on a row act on the adapter's
        // data.
        messageTouchCallback = new SwipeTouchCallback(messageAdapter);
        itemTouchHelper = new ItemTouchHelper(messageTouchCallback);
        itemTouchHelper.attachToRecyclerView(messageWorkSpace);

        messageWorkSpace.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the top only the top divider is hidden and at the bottom only the bottom one;
                // a list that cannot scroll either way falls into the first branch, leaving the
                // bottom divider as it was.
                if (!recyclerView.canScrollVertically(-1)) {
                    messageTopDivider.setVisibility(GONE);
                } else if (!recyclerView.canScrollVertically(1)) {
                    messageBottomDivider.setVisibility(GONE);
                } else {
                    // Both dividers are shown again only on a real vertical move in the middle of
                    // the list, not on calls with dy of zero.
                    if (dy != 0) {
                        messageTopDivider.setVisibility(VISIBLE);
                        messageBottomDivider.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Return LockScreenLayout - messageHeight.
     */
    public int getMessageHeight() {
        // The value is whatever onLayout, addMessage or updateMessage last computed; it is not
        // recalculated here.
        return messageHeight;
    }

    /**
     * Reports whether the curtain is being touched, and false when no curtain was wired.
     */
    public boolean isCurtainShown() {
        if (curtainView != null) {
            return curtainView.isTouching();
        }
        return false;
    }

    /**
     * Reports the curtain's opened state, and false when no curtain was wired.
     */
    public boolean isCurtainMoving() {
        if (curtainView != null) {
            return curtainView.isOpened();
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Check the height of the individual views
        int childCount = getChildCount();
        // Any visible child other than the message list triggers the recount; each pass stores the
        // same getCurPageHeight result, so the loop only decides whether a recount happens.
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE && !(child instanceof MessageWorkSpaceView)) {
                messageHeight = getCurPageHeight();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A drop in height is taken as the soft keyboard opening: going from 1920 to 1200 sets the
        // flag, and any equal or larger height clears it.
        if (h < oldh) {
            keyboardShown = true;
        } else {
            keyboardShown = false;
        }
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
        updateMessageVisibility(hasMessage);
    }

    abstract void updateMessageVisibility(boolean visible);

    private void initPlugins() {
        // The calendar plugin wins when PLUGIN_CALENDAR is on, which is the default; the text-only
        // plugin is used only when calendar is off and PLUGIN_ONLY_TEXT is on, so at most one
        // plugin is added.
        if (appPrefs.getBoolean("PLUGIN_CALENDAR", true)) {
            calendarPlugin = (LockPluginCalendarView) inflater.inflate(R.layout.view_plugin_calendar, this, false);
            // The battery view lives inside the calendar layout, so without the calendar plugin
            // batteryPlugin stays null and updateBattery does nothing.
            batteryPlugin = (LockPluginBatteryView) calendarPlugin.findViewById(R.id.battery);
            View calendarView = calendarPlugin.findViewById(R.id.plugin_calendar_text);
            calendarView.setOnClickListener(this);
            calendarPlugin.setGravity(Gravity.CENTER);
            this.pluginContainer.addView(calendarPlugin);
        } else if (appPrefs.getBoolean("PLUGIN_ONLY_TEXT", false)) {
            onlyTextPlugin = (LockPluginOnlyTextView) inflater.inflate(R.layout.view_plugin_only_text, this, false);
            onlyTextPlugin.setGravity(Gravity.CENTER);
            this.pluginContainer.addView(onlyTextPlugin);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the camera, settings and shortcut-tools cases set a label, so only those clicks are
        // logged to Analytics2.
        Map<String, Object> params = new HashMap<>();
        String label = "";
        switch (view.getId()) {
            case R.id.shortcut_camera:
                CameraWatcher.sendOpenCamera(context, 2);
                label = "相机";
                break;
            case R.id.lockscreen_detail_settings_imb:
                if (settingPopup != null) {
                    settingPopup.show();
                }
                label = "锁屏右上角";
                break;
            case R.id.fl_shortcut_tools:
                LockScreenManager.getInstance(context).loadMessages();
                label = "桌面通知按钮";
                break;
            case R.id.iv_right_screen_notice:
                // Clearing the preference before opening the weather detail keeps the notice from
                // coming back on the next inflation.
                NotifyPrefs.putBoolean("SHOW_APP_NOTICE", false);
                LockScreenManager.getInstance(context).openWeatherDetail();
                break;
            case R.id.rl_mask:
                closeCurtain();
                break;
            case R.id.plugin_calendar_text:
                // Sends an unlock request naming the plugin activity with plugin id 1 instead of
                // starting it from here.
                Intent request = new Intent("ACTION_UNLOCK_WITH_PKG");
                request.putExtra("EXTRA_PKGNAME", "com.valrator.lockscreen.locker.activity.plugin.LockPluginActivity");
                request.putExtra("EXTRA_PLUGIN", 1);
                context.sendBroadcast(request);
                break;
        }
        if (!TextUtils.isEmpty(label)) {
            params.put("点击入口", label);
            Analytics2.logEvent(getContext(), "锁屏桌面功能点击", params);
        }
    }

    /**
     * Sets the lock screen manager's message source and then refreshes its messages; no activity
     * is started by this method.
     */
    private void openActivity(String name) {
        LockScreenManager.getInstance(context).setMessagePackage(name);
        LockScreenManager.getInstance(context).refreshMessages();
    }

    /**
     * Open the curtain.
     */
    public void openCurtain() {
        if (curtainView != null) {
            // Toggles at once, unlike closeCurtain, which reaches the same toggle through a
            // delayed handler message.
            curtainView.toggleCurtain();
        }
    }

    /**
     * Hide the curtain and slide to unlock.
     */
    public void hideCurtainAndSlide() {
        // Closes only an opened curtain, so a closed one is not toggled open by mistake.
        if (curtainView != null && curtainView.isOpened()) {
            closeCurtain();
        }
        if (slideUnlockView != null) {
            slideUnlockView.pauseAnimation();
        }
    }

    /**
     * Show the curtain and reset the slide.
     */
    public void showCurtainAndReset() {
        // The rope animation is stopped only while the curtain is closed; the slide animation
        // restarts at 1F either way.
        if (curtainView != null && !curtainView.isOpened()) {
            curtainView.stopRopeAnimation();
        }
        if (slideUnlockView != null) {
            slideUnlockView.resumeAnimation(1F);
        }
    }

    /**
     * Refresh calendar.
     */
    public void refreshCalendar() {
        if (calendarPlugin != null) {
            calendarPlugin.refresh();
        }
    }

    public void updateBattery(BatteryMonitor.BatteryState state) {
        if (batteryPlugin != null) {
            batteryPlugin.setBatteryState(state);
        }
    }

    public void addMessage(LockScreenCallback message) {
        try {
            // A message is kept only if it has an icon, a title or content; one with none of these
            // is silently skipped.
            if (message.icon != null || (!TextUtils.isEmpty(message.title) || !TextUtils.isEmpty(message.content))) {
                messageAdapter.addMessage(message);
                // Scrolls to the item count, past the last index, to bring the newest row at the
                // bottom into view.
                messageWorkSpace.scrollToPosition(messageAdapter.getItemCount());
                // Posted so the height is measured after the new row has been laid out; measuring
                // now would miss it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        messageHeight = getCurPageHeight();
                    }
                });
                // A count of one means the list just went from empty to non-empty, so the blur is
                // turned on and the message area shown only then.
                if (messageAdapter.getItemCount() == 1) {
                    if (!messageShown) {
                        messageShown = true;
                        LockScreenManager.getInstance(context).setBlurBackground(true);
                    }
                    updateMessageVisibility(true);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setNoteNumber(int num) {
        try {
            if (noteImageView != null) {
                //根据备忘录数量 判断是否显示
                if (num > 0) {
                    noteImageView.setVisibility(View.VISIBLE);
                } else {
                    noteImageView.setVisibility(View.GONE);
                }
                noteImageView.setNoteNumber(String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public void updateMessage(String pkgName, boolean uninstall) {
        try {
            // An empty package name leaves everything untouched, including the cached height and
            // the blur state.
            if (!TextUtils.isEmpty(pkgName)) {
                if (uninstall) {
                    if (messageAdapter != null) {
                        messageAdapter.removeByPackage(pkgName);
                    }
                }

                messageHeight = getCurPageHeight();
                // When the list has become empty the blur is turned off once, paired with
                // addMessage's turn-on, and the message area is hidden.
                if (messageAdapter.getItemCount() == 0) {
                    if (messageShown) {
                        messageShown = false;
                        LockScreenManager.getInstance(context).setBlurBackground(false);
                    }
                    updateMessageVisibility(false);
                }
                // If the rows no longer fill the list there is nothing to scroll past, so both
                // dividers are hidden.
                if (messageHeight < messageWorkSpace.getHeight()) {
                    messageTopDivider.setVisibility(GONE);
                    messageBottomDivider.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private int getCurPageHeight() {
        int height = 0;
        // Adds up heights of the laid-out rows, skipping positions with no child view, and stops
        // at the list height: with a 600 px list and rows of 250, 250 and 250 the sum hits 750 on
        // the third row and 600 is returned; with two rows it returns 500.
        for (int i = 0; i < messageAdapter.getItemCount(); i++) {
            if (messageWorkSpace.getChildAt(i) == null) {
                continue;
            }
            height += messageWorkSpace.getChildAt(i).getHeight();
            if (height > messageWorkSpace.getHeight()) {
                return messageWorkSpace.getHeight();
            }
        }
        return height;
    }


    public int getMessageWorkSpaceHeight() {
        return messageWorkSpace != null ? messageWorkSpace.getHeight() : 0;
    }

    /**
     * Set camera icon visible.
     */
    public void setCameraVisible(boolean visible, boolean hasLockPop) {
        // Hiding the camera does not undo enableClick; clicks are enabled only when it is shown
        // with hasLockPop true.
        if (visible) {
            cameraButton.setVisibility(VISIBLE);
            if (hasLockPop) {
                cameraButton.enableClick();
            }
        } else {
            cameraButton.setVisibility(GONE);
        }
    }

    public void setToolState(boolean visible) {
        if (visible) {
            colorPictureView.setVisibility(View.VISIBLE);
        } else {
            colorPictureView.setVisibility(View.GONE);
        }
    }

    private void updateHideDelay() {
        // One second gives the soft keyboard time to close before the handler message runs; with
        // no keyboard the message runs at once.
        if (keyboardShown) {
            hideDelay = 1000;
        } else {
            hideDelay = 0;
        }
    }

    void fadeIn(View v) {
        // Fades between 0.2 and full opacity, so the view is dimmed but never fully transparent.
        ViewAnimUtils.fadeAlpha(v, 0.2f, 1f, 0);
    }

    void fadeOut(View v) {
        ViewAnimUtils.fadeAlpha(v, 1f, 0.2F, 0);
    }

    public View getRightScreenNotice() {
        return rightScreenNotice;
    }

    public void setSlideOffset(int offset, float alpha) {
        if (pluginContainer != null) {
            pluginContainer.setTranslationY(offset);
            pluginContainer.setAlpha(alpha);
        }
        if (slideUnlockView != null) {
            slideUnlockView.setTranslationY(offset);
            slideUnlockView.setAlpha(alpha);
        }
        if (cameraButton != null) {
            cameraButton.setAlpha(alpha);
        }
        if (shortcutToolsContainer != null) {
            shortcutToolsContainer.setAlpha(alpha);
            // Shortcut tools take clicks only at exactly full alpha; an alpha of 0.99 mid-slide
            // leaves them visible but disabled.
            if (alpha == 1F) {
                shortcutToolsContainer.setEnabled(true);
            } else {
                shortcutToolsContainer.setEnabled(false);
            }
        }
        // The dividers move with the message list so they stay lined up with its edges.
        if (messageWorkSpace != null) {
            messageBottomDivider.setTranslationY(offset);
            messageBottomDivider.setAlpha(alpha);
            messageTopDivider.setTranslationY(offset);
            messageTopDivider.setAlpha(alpha);
            messageWorkSpace.setTranslationY(offset);
            messageWorkSpace.setAlpha(alpha);
        }
        if (curtainView != null) {
            curtainView.setTranslationY(offset);
            curtainView.setAlpha(alpha);
        }

        // A hidden notice is not moved, which also keeps a null field from being touched.
        if (rightScreenNotice != null && rightScreenNotice.getVisibility() == VISIBLE) {
            rightScreenNotice.setTranslationY(offset);
            rightScreenNotice.setAlpha(alpha);
        }
    }

    private void hideKeyboardAndNotify() {
        // The close broadcast goes out only when the layout believes the keyboard is up; the hide
        // request to the input method is sent every time.
        if (keyboardShown) {
            Intent close = new Intent("ACTION_CLEAN_WINDOW_CLOSED");
            context.sendBroadcast(close);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /* Widget event listeners*/

    public void closeCurtain() {
        // The delay has to be worked out before hiding the keyboard, since hiding it will later
        // change the height and clear keyboardShown.
        updateHideDelay();
        hideKeyboardAndNotify();
        // Delayed while the soft keyboard closes
        handler.sendEmptyMessageDelayed(2, hideDelay);
    }

    private void openCurtainHandler() {
        if (curtainView != null) {
            curtainView.toggleCurtain();
        }
    }

    private void closeCurtainHandler() {
        if (curtainView != null) {
            curtainView.stopRopeAnimation();
        }
    }

    @Override
    public void onOpenChanged(boolean toOpen) {
        if (toOpen) {
            ViewAnimUtils.fadeAlpha(maskLayout, 0f, 1f, 0);
        } else {
            ViewAnimUtils.fadeAlpha(maskLayout, 1f, 0f, INVISIBLE);
            updateHideDelay();
            handler.sendEmptyMessageDelayed(1, hideDelay);
        }
    }

    public void setComponentAlpha(float alpha) {
        setAlpha(alpha);
    }

    /**
     * Maps handler codes to owner methods: 1 hides the keyboard and notifies, 2 toggles the
     * curtain, 3 stops the rope animation; other codes are ignored.
     */
    public static class LockHandler extends WeakHandler {

        public LockHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Object owner, Message msg) {
            switch (msg.what) {
                case 1:
                    ((LockScreenLayout) owner).hideKeyboardAndNotify();
                    break;
                case 2:
                    ((LockScreenLayout) owner).openCurtainHandler();
                    break;
                case 3:
                    ((LockScreenLayout) owner).closeCurtainHandler();
                    break;
            }
        }

    }

    /**
     * Inner class so it can reach calendarPlugin; the time text comes from the update_time extra
     * and is ignored when no calendar plugin was added.
     */
    private class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (calendarPlugin != null) {
                calendarPlugin.updateTime(intent.getStringExtra("update_time"));
            }
        }
    }

}
