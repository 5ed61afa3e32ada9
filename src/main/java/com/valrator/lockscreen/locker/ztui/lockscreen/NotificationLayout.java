/*
 * A lock-screen pull-down panel that stacks a time bar, quick-setting toggles, a
 * flashlight/wallpaper/calculator row, an optional brightness bar and a scrolling area with a
 * music card, a recommended-apps row and a swipeable notification list. Music is driven in one of
 * two modes picked by the MUSIC_PLAYER_CONTROL pref: mode 0 steers whatever outside player is
 * active, any other mode sends commands to MusicPlayerService. The constructor picks the media
 * controller, onFinishInflate builds the children, onAttachedToWindow refreshes the toggle icons
 * and registers the receivers and observers that keep them current, and onDetachedFromWindow
 * undoes those registrations. The static appContext and lastClickTime are shared by every
 * instance.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.lockscreen.LockScreenConfig;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.service.LockNotificationAccessibility;
import com.valrator.lockscreen.locker.service.LockNotificationListener;
import com.valrator.lockscreen.locker.service.MusicControllerCallback;
import com.valrator.lockscreen.locker.service.MusicNotificationListener;
import com.valrator.lockscreen.locker.service.MusicPlayerService;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.ViewAnimUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.MiuiUtils;
import com.valrator.lockscreen.locker.utils.MusicUtils;
import com.valrator.lockscreen.locker.utils.QuickSettingsToggler;
import com.valrator.lockscreen.locker.utils.watcher.CalculatorWatcher;
import com.valrator.lockscreen.locker.ztui.AppGridAdapter;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class NotificationLayout extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, AppGridAdapter.OnAppClickListener, NotifyAdapter.OnAllClearedListener, DiscreteSeekBar.OnProgressChangeListener {
    private static final String TAG = NotificationLayout.class.getSimpleName();
    /**
     * Static and overwritten by each constructor, so closePanel and all instance code use the
     * context of whichever instance was built last.
     */
    private static Context appContext;
    private QuickSettingsToggler deviceSettings;
    /**
     * Created on the constructing thread; the observers post onChange here and the flashlight and
     * empty-state checks are delayed through it.
     */
    private Handler handler = new Handler();
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; onProgressChanged ignores
     * progress changes made while it is false.
     */
    private boolean seeking = false;
    /**
     * Set by any drag movement and cleared on release, so a release after no movement writes
     * nothing.
     */
    private boolean brightnessChanged = false;
    /**
     * Both values are on the 0–255 system scale; lastBrightness is the last value written or
     * settled on, used to throttle writes during a drag.
     */
    int lastBrightness;
    int brightness;
    private VipPrefs prefs;
    private LayoutInflater inflater;
    private BasedPrefs prefsStore;
    private LockerSettings configManager;
    private AudioManager audioManager;
    private ConnectivityReceiver connectivityReceiver;
    private MobileDataObserver mobileDataObserver;
    private BrightnessObserver brightnessObserver;
    private TextView timeText;
    private ScrollView scrollView;
    private ImageView closeImage;
    private TextView noInfoText;
    private LinearLayout toolbarContainer;
    private LinearLayout timeBarLayout;
    private LinearLayout toolLayout;
    private RecyclingImageView wifiButton;
    private RecyclingImageView mobileDataButton;
    private RecyclingImageView airplaneButton;
    private RecyclingImageView bluetoothButton;
    private RecyclingImageView ringerButton;
    private RecyclingImageView lightButton;
    private LinearLayout wallpaperToolLayout;
    private RecyclingImageView flashlightButton;
    private RecyclingImageView wallpaperButton;
    private RecyclingImageView calculatorButton;
    private RecyclerView appRecycler;
    private RecyclerView notifyRecycler;
    private AppGridAdapter appAdapter;
    private NotifyAdapter notifyAdapter;
    private SwipeTouchCallback swipeCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Track list from the notification or accessibility service on the oldest path; index 0 fills
     * the name text and index 1 the author text. Null on every other path.
     */
    private List<String> musicInfo;
    private ImageButton musicPlayButton;
    private ImageButton musicNextButton;
    private ImageButton musicControlButton;
    private TextView musicNameText;
    private TextView musicAuthorText;
    private RecyclingImageView albumImage;
    private ImageButton musicPrevButton;
    private LinearLayout commonToolLayout;
    private LinearLayout seekbarLayout;
    private DiscreteSeekBar brightnessSeekBar;
    /**
     * Mirrors whether seekbarLayout is currently a child of toolbarContainer; the light button
     * flips it.
     */
    private boolean lightBarShown;
    /**
     * Captured in external mode when the views are built, then read on focus changes to decide
     * whether to show the paused text.
     */
    private boolean musicPlaying;
    private FrameLayout toastView;
    private AnimatorSet toastAnimator;
    private boolean toastShowing = false;
    /**
     * Updated only from the toggle's result, never from the optimistic icon swap in onClick.
     */
    private boolean flashlightOn = false;
    /**
     * Cached reflection targets; once dispatchKeyMethod is set, later media keys skip the lookup.
     */
    private Object audioService;
    private Method dispatchKeyMethod;
    private RemoteController remoteController;
    private RemoteController.OnClientUpdateListener musicUpdateListener;
    private MediaController mediaController;
    private MusicControllerCallback mediaCallback;
    /**
     * Empty means no known player; broadcastMediaKey sends nothing then, and focus changes compare
     * against it.
     */
    private String playerPackage = "";
    /**
     * Read once from prefs in the constructor; 0 (also the default) selects external-player mode.
     */
    private int playerMode;
    /**
     * At most one of these is expected to be true; sendMediaKey checks MediaController first, then
     * RemoteController, then falls back to key dispatch.
     */
    private boolean usingMediaController;
    private boolean usingRemoteController;
    private LockScreen lockScreen;
    private String calculatorPackage;
    private String mediaButtonReceiver;
    /**
     * Static, so the fast-click window spans all instances.
     */
    private static long lastClickTime;

    public NotificationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context;
        prefs = new VipPrefs(NotificationLayout.appContext);
        deviceSettings = QuickSettingsToggler.getInstance(context);
        inflater = LayoutInflater.from(NotificationLayout.appContext);
        prefsStore = new BasedPrefs(NotificationLayout.appContext);
        configManager = LockerSettings.getInstance(NotificationLayout.appContext);
        audioManager = (AudioManager) NotificationLayout.appContext.getSystemService(Context.AUDIO_SERVICE);
        // Read only here, so a changed pref takes effect on the next instance, not this one.
        playerMode = prefsStore.getInt("MUSIC_PLAYER_CONTROL", 0);
        // Controller discovery runs only when external mode is on and music is already playing at
        // build time; otherwise both flags stay false and sendMediaKey uses key dispatch or the
        // broadcast fallback.
        if (isExternalPlayerMode() && audioManager.isMusicActive()) {
            // The setting holds a flattened "package/class" component; unflattenFromString returns
            // null for a malformed value, hence the null check before taking the package.
            mediaButtonReceiver = Settings.System.getString(NotificationLayout.appContext.getContentResolver(), "media_button_receiver");
            if (!TextUtils.isEmpty(mediaButtonReceiver)) {
                ComponentName componentName = ComponentName.unflattenFromString(mediaButtonReceiver);
                if (componentName != null) {
                    playerPackage = componentName.getPackageName();
                }
            }
            if (Build.VERSION.SDK_INT >= 21 && LockerUtils.isNotificationListenerEnabled(NotificationLayout.appContext)) {
                // The listener comes from MusicNotificationListener; its class also serves as the
                // notification-listener component when asking the session manager for active
                // sessions.
                setMusicUpdateListener(MusicNotificationListener.refreshActiveNotifications());
                mediaController = findActiveMediaController(musicUpdateListener);
                if (mediaController != null) {
                    mediaCallback = new MusicControllerCallback(NotificationLayout.appContext);
                    mediaController.registerCallback(mediaCallback);
                    // Pushes the current state and metadata into the callback once, so it starts
                    // from the present track instead of waiting for the next change.
                    mediaCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
                    mediaCallback.onMetadataChanged(mediaController.getMetadata());
                } else {
                    usingMediaController = false;
                    usingRemoteController = false;
                }
                // Replaces the settings-derived package with the controller's package when a
                // controller was found; with none, the earlier value is kept.
                playerPackage = getCurPlayerPackageNameByMediaController();
            } else if (Build.VERSION.SDK_INT >= 19 && LockerUtils.isNotificationListenerEnabled(NotificationLayout.appContext)) {
                setMusicUpdateListener(MusicNotificationListener.refreshActiveNotifications());
                registerRemoteController(musicUpdateListener);
            } else if (LockerUtils.isNotificationAccessEnabled(NotificationLayout.appContext)) {
                if (LockerUtils.isAccessibilityEnabled(NotificationLayout.appContext)) {
                    musicInfo = LockNotificationAccessibility.currentTrack;
                } else {
                    musicInfo = LockNotificationListener.currentTrack;
                }

            }
        }
    }

    public NotificationLayout(Context context) {
        this(context, null);
    }

    public NotificationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Closes the panel and leaves the lock up, using the context of the most recently built
     * instance: the tool tapped then decides (the shuffle layout goes over the lock, the calculator
     * unlocks through ACTION_OPEN_CALCULATOR).
     */
    public static void closePanel() {
        LockScreenConfig.getInstance(appContext).dismiss();
    }

    /**
     * Returns whether the audio manager accepted the controller; any exception while constructing
     * or registering leaves usingRemoteController false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean registerRemoteController(RemoteController.OnClientUpdateListener updateListener) {
        try {
            remoteController = new RemoteController(appContext, updateListener);
            usingRemoteController = audioManager.registerRemoteController(remoteController);
        } catch (Exception e) {
            usingRemoteController = false;
        }
        return usingRemoteController;
    }

    /**
     * Walks the active sessions and returns the first whose state counts as active per
     * isActiveState, setting usingMediaController; paused or stateless sessions are skipped.
     * Returns null when none plays or on any exception, such as the SecurityException
     * getActiveSessions throws for a component without notification access.
     */
    @SuppressLint("NewApi")
    private MediaController findActiveMediaController(RemoteController.OnClientUpdateListener listener) {
        try {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> discover = mediaSessionManager.getActiveSessions(new ComponentName(appContext, listener.getClass()));
            for (int i = 0; i < discover.size(); i++) {
                MediaController controller = discover.get(i);
                PlaybackState playbackState = controller.getPlaybackState();
                if (playbackState != null) {
                    boolean playing = isActiveState(playbackState.getState());
                    if (playing) {
                        usingMediaController = true;
                        return controller;
                    }
                }
            }
        } catch (Exception ex) {
            usingMediaController = false;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void setMusicUpdateListener(RemoteController.OnClientUpdateListener updateListener) {
        musicUpdateListener = updateListener;
    }

    /**
     * Playing, buffering, fast-forwarding and rewinding count as active; paused, stopped,
     * connecting, error and the rest do not.
     */
    private boolean isActiveState(int state) {
        return (state == PlaybackState.STATE_PLAYING
                || state == PlaybackState.STATE_BUFFERING
                || state == PlaybackState.STATE_FAST_FORWARDING
                || state == PlaybackState.STATE_REWINDING);
    }

    /**
     * Reaches the audio service's dispatchMediaKeyEvent through hidden framework classes by
     * reflection, caching the service and method after the first lookup. Any failure is rethrown
     * unchecked via rethrow, so sendMediaKey's catch can switch to broadcasting the key instead.
     */
    public void dispatchMediaKeyEvent(KeyEvent event) {
        try {
            if (dispatchKeyMethod == null) {
                Method getService = Class.forName("android.os.ServiceManager").getDeclaredMethod("checkService", String.class);
                IBinder iBinder = (IBinder) getService.invoke(null, Context.AUDIO_SERVICE);
                Method asInterface = Class.forName("android.media.IAudioService$Stub").getDeclaredMethod("asInterface", IBinder.class);
                audioService = asInterface.invoke(null, iBinder);
                dispatchKeyMethod = Class.forName("android.media.IAudioService").getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
            }
            if (dispatchKeyMethod != null) {
                dispatchKeyMethod.invoke(audioService, event);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getCurPlayerPackageNameByMediaController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaController != null) {
                playerPackage = mediaController.getPackageName();
            }
        }
        return playerPackage;
    }

    /**
     * Children exist only after inflation finishes, so view lookup happens here and not in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        noInfoText = (TextView) findViewById(R.id.tv_no_info);
        noInfoText.setText(R.string.no_notification);
        ViewAnimUtils.setTextDrawable(appContext, noInfoText, R.drawable.no_notify);
        toolbarContainer = (LinearLayout) findViewById(R.id.ll_bar);
        closeImage = (ImageView) findViewById(R.id.img_close);
        // Indices 0–3 are CHANGE_APPEARING, CHANGE_DISAPPEARING, APPEARING and DISAPPEARING; all
        // get 250 ms, no start delay and the same decelerate curve, so adding or removing the
        // brightness bar animates its neighbours at once.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(250);
        layoutTransition.setStartDelay(2, 0);
        layoutTransition.setStartDelay(3, 0);
        layoutTransition.setStartDelay(0, 0);
        layoutTransition.setStartDelay(1, 0);
        layoutTransition.setInterpolator(2, new DecelerateInterpolator(1.5f));
        layoutTransition.setInterpolator(3, new DecelerateInterpolator(1.5f));
        layoutTransition.setInterpolator(0, new DecelerateInterpolator(1.5f));
        layoutTransition.setInterpolator(1, new DecelerateInterpolator(1.5f));
        toolbarContainer.setLayoutTransition(layoutTransition);
        // Children are inflated detached so they get the container's layout params, then added at
        // fixed indices: 0 time bar, 1 toggles, 2 wallpaper row, 3 scroll area.
        timeBarLayout = (LinearLayout) this.inflater.inflate(R.layout.layout_timebar, this.toolbarContainer, false);
        timeText = (TextView) timeBarLayout.findViewById(R.id.tv_time);
        timeText.setText(LockerUtils.getTimeText(appContext));
        toolbarContainer.addView(timeBarLayout, 0);
        toolLayout = (LinearLayout) inflater.inflate(R.layout.layout_toolbar, this.toolbarContainer, false);
        wifiButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_wifi);
        mobileDataButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_mobiledata);
        airplaneButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_airplane);
        bluetoothButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_bluetooth);
        ringerButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_ringer_mode);
        lightButton = (RecyclingImageView) toolLayout.findViewById(R.id.tool_light);
        toolbarContainer.addView(toolLayout, 1);
        wallpaperToolLayout = (LinearLayout) inflater.inflate(R.layout.layout_wallpaper_tool, this.toolbarContainer, false);
        flashlightButton = (RecyclingImageView) wallpaperToolLayout.findViewById(R.id.tool_flashlight);
        wallpaperButton = (RecyclingImageView) wallpaperToolLayout.findViewById(R.id.shuffle_wallpaper);
        calculatorButton = (RecyclingImageView) wallpaperToolLayout.findViewById(R.id.tool_calculator);
        toolbarContainer.addView(wallpaperToolLayout, 2);
        scrollView = (ScrollView) inflater.inflate(R.layout.layout_notifybar, this.toolbarContainer, false);
        musicPlayButton = (ImageButton) scrollView.findViewById(R.id.music_play_btn);
        musicNextButton = (ImageButton) scrollView.findViewById(R.id.music_next_btn);
        musicControlButton = (ImageButton) scrollView.findViewById(R.id.music_control_btn);
        musicNameText = (TextView) scrollView.findViewById(R.id.music_notice_name);
        musicAuthorText = (TextView) scrollView.findViewById(R.id.music_notice_author);
        musicPrevButton = (ImageButton) scrollView.findViewById(R.id.music_prev_btn);
        albumImage = (RecyclingImageView) scrollView.findViewById(R.id.music_notice_imageview);
        commonToolLayout = (LinearLayout) scrollView.findViewById(R.id.common_tool_layout);
        // Inflated but not added here; the light button inserts it at index 2, pushing the
        // wallpaper row down.
        seekbarLayout = (LinearLayout) inflater.inflate(R.layout.layout_seekbar, this.toolbarContainer, false);
        brightnessSeekBar = (DiscreteSeekBar) seekbarLayout.findViewById(R.id.seekbar_light);
        appRecycler = (RecyclerView) scrollView.findViewById(R.id.recycler_app_commonly);
        // The apps row appears only when the shared app list is non-empty; otherwise it is hidden
        // and appAdapter stays null.
        if (LockScreenManager.appList != null && LockScreenManager.appList.size() > 0) {
            appAdapter = new AppGridAdapter(appContext);
            appAdapter.setApps(LockScreenManager.appList);
            LinearLayoutManager appLayoutManager = new LinearLayoutManager(appContext);
            appLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            appRecycler.setLayoutManager(appLayoutManager);
            appRecycler.setAdapter(appAdapter);
            appAdapter.setOnAppClickListener(this);
        } else {
            appRecycler.setVisibility(View.GONE);
        }
        notifyRecycler = (RecyclerView) scrollView.findViewById(R.id.recycler_notify);
        notifyRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notifyRecycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(appContext, 1, getResources().getDrawable(R.color.divider), false);
        itemDecoration.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.divider_height));
        notifyRecycler.addItemDecoration(itemDecoration);
        notifyRecycler.setItemAnimator(new SlideItemAnimator());
        notifyAdapter = new NotifyAdapter(appContext, this);
        // The swipe callback removes items through the adapter; both swipe backgrounds are
        // transparent.
        swipeCallback = new SwipeTouchCallback(notifyAdapter, R.drawable.transparent, R.drawable.transparent);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(notifyRecycler);
        // Empty-state visibility is decided from the shared list size before the adapter is filled
        // from that same list.
        setShowNoneView(LockScreenConfig.notifications.size());
        notifyRecycler.setAdapter(notifyAdapter);
        notifyAdapter.addItems(LockScreenConfig.notifications);
        toolbarContainer.addView(scrollView, 3);
        // In external mode, prev/play/next get click listeners only when music is active now; when
        // idle, initTools adds only the press animation, so those buttons do nothing on tap.
        if (isExternalPlayerMode()) {
            if (audioManager.isMusicActive()) {
                musicPlaying = true;
                musicPlayButton.setImageResource(R.drawable.music_pause_big);
                if (musicInfo != null) {
                    loadAlbumArt();
                    // Expects at least two entries in musicInfo; index 1 goes to the author text
                    // and index 0 to the name text, and blank entries keep the layout's text.
                    if (!TextUtils.isEmpty(musicInfo.get(1)))
                        musicAuthorText.setText(musicInfo.get(1));
                    if (!TextUtils.isEmpty(musicInfo.get(0))) {
                        musicNameText.setText(musicInfo.get(0));
                    }
                } else
                    musicNameText.setText(R.string.music_playing);
                musicPrevButton.setOnClickListener(this);
                musicPlayButton.setOnClickListener(this);
                musicNextButton.setOnClickListener(this);
            } else {
                musicPlaying = false;
                musicPlayButton.setImageResource(R.drawable.music_play_big);
                musicNameText.setText(getResources().getString(R.string.no_open_music_other));
            }
            // The play-mode button applies only to the built-in player, so it is hidden but keeps
            // its space.
            musicControlButton.setVisibility(View.INVISIBLE);
        } else {
            if (configManager.musicPlaying) {
                musicPlayButton.setImageResource(R.drawable.music_pause_big);
            } else {
                musicPlayButton.setImageResource(R.drawable.music_play_big);
            }
            if (LockScreenManager.musicInfo != null) {
                // Blank fields are replaced with placeholder strings written back into the shared
                // LockScreenManager.musicInfo, so other readers see them too.
                if (TextUtils.isEmpty(LockScreenManager.musicInfo.artist)) {
                    LockScreenManager.musicInfo.artist = getResources().getString(R.string.unknow_artist);
                }
                if (TextUtils.isEmpty(LockScreenManager.musicInfo.title)) {
                    LockScreenManager.musicInfo.title = getResources().getString(R.string.unknow_song);
                }
                // The title goes into the author text and the artist into the name text, the same
                // pairing updateMusicInfo uses.
                musicAuthorText.setText(LockScreenManager.musicInfo.title);
                musicNameText.setText(LockScreenManager.musicInfo.artist);
                updatePlayModeIcon();
            }
            // Internal mode always wires the controls; onClick shakes the name text when no track
            // info exists.
            musicNameText.setOnClickListener(this);
            musicControlButton.setOnClickListener(this);
            musicPrevButton.setOnClickListener(this);
            musicPlayButton.setOnClickListener(this);
            musicNextButton.setOnClickListener(this);
        }
        // When the screen-tool pref is on, the common tools inside the scroll area are hidden.
        if (prefs.isScreenToolOn()) {
            commonToolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up cached art by the shared track's album id, 0 when there is none, passing the
     * decoded default; if the lookup still yields null the resource image is shown. External mode
     * reaches this too, and it still reads LockScreenManager.musicInfo rather than musicInfo.
     */
    private void loadAlbumArt() {
        long albumId = 0;
        if (LockScreenManager.musicInfo != null) {
            albumId = LockScreenManager.musicInfo.albumId;
        }
        Bitmap curPlayBitmap;
        Bitmap defaultAlbum = BitmapFactory.decodeResource(getResources(), R.drawable.img_album_background);
        curPlayBitmap = MusicUtils.getAlbumArtCached(appContext, albumId, defaultAlbum);
        if (albumImage != null)
            if (curPlayBitmap != null) {
                albumImage.setImageBitmap(curPlayBitmap);
            } else {
                albumImage.setImageResource(R.drawable.img_album_background);
            }
    }

    /**
     * Modes 1, 2 and 3 pick the order, single and random icons; any other value leaves the current
     * icon unchanged.
     */
    private void updatePlayModeIcon() {
        if (configManager.musicControl == 1) {
            musicControlButton.setImageResource(R.drawable.music_play_order_big);
        } else if (configManager.musicControl == 2) {
            musicControlButton.setImageResource(R.drawable.music_play_single_big);
        } else if (configManager.musicControl == 3) {
            musicControlButton.setImageResource(R.drawable.music_play_random_big);
        }
    }

    /**
     * The null check skips calls that arrive before inflation. External mode shows a generic
     * playing text when both fields are blank and otherwise updates only non-blank fields;
     * internal mode fills blanks with placeholders, then shows name in the author text and tag in
     * the name text.
     */
    public void updateMusicInfo(String name, String tag) {
        if (musicNameText != null) {
            if (isExternalPlayerMode()) {
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tag)) {
                    musicNameText.setText(R.string.music_playing);
                } else {
                    if (!TextUtils.isEmpty(name))
                        musicAuthorText.setText(name);
                    if (!TextUtils.isEmpty(tag))
                        musicNameText.setText(tag);
                }

            } else {
                if (TextUtils.isEmpty(tag)) {
                    tag = appContext.getResources().getString(R.string.unknow_artist);
                }
                if (TextUtils.isEmpty(name)) {
                    name = appContext.getResources().getString(R.string.unknow_song);
                }
                musicAuthorText.setText(name);
                musicNameText.setText(tag);
            }
        }
    }

    /**
     * The shared configManager.musicPlaying is written only once the button exists, so calls
     * before inflation are dropped entirely.
     */
    public void setPlaying(boolean isPlaying) {
        if (musicPlayButton != null) {
            configManager.musicPlaying = isPlaying;
            if (configManager.musicPlaying) {
                musicPlayButton.setImageResource(R.drawable.music_pause_big);
            } else {
                musicPlayButton.setImageResource(R.drawable.music_play_big);
            }
        }
    }

    public void refreshPlayMode() {
        if (musicControlButton != null) {
            updatePlayModeIcon();
        }
    }

    public boolean isExternalPlayerMode() {
        // 0 is also the default when the pref is absent.
        return playerMode == 0;
    }

    /**
     * initTools runs on every attach, so toggle icons are re-read and listeners reinstalled each
     * time the panel reappears. Receivers and observers are created once and reused; their
     * register methods ignore repeat calls. The media callback removed on detach is re-added, and
     * a RemoteController that exists but was unregistered on detach is registered again.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initTools();
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        connectivityReceiver.register(appContext);
        if (mobileDataObserver == null) {
            mobileDataObserver = new MobileDataObserver(handler);
        }
        mobileDataObserver.register(appContext);
        if (brightnessObserver == null) {
            brightnessObserver = new BrightnessObserver(handler);
        }
        brightnessObserver.register(appContext);
        if (mediaController != null && mediaCallback != null) {
            mediaController.registerCallback(mediaCallback);
        }
        if (remoteController != null && !usingRemoteController) {
            registerRemoteController(musicUpdateListener);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow; resetting usingRemoteController lets the next attach
        // re-register, and hiding the seek bar indicator keeps its popup from outliving the panel.
        super.onDetachedFromWindow();
        if (connectivityReceiver != null) {
            connectivityReceiver.unregister(appContext);
        }
        if (mobileDataObserver != null) {
            mobileDataObserver.unregister(appContext);
        }
        if (brightnessObserver != null) {
            brightnessObserver.unregister(appContext);
        }
        if (mediaController != null && mediaCallback != null) {
            mediaController.unregisterCallback(mediaCallback);
        }
        if (usingRemoteController) {
            audioManager.unregisterRemoteController(remoteController);
            usingRemoteController = false;
        }
        if (brightnessSeekBar != null) {
            brightnessSeekBar.hideIndicator();
        }
    }

    /**
     * Items with neither title nor content are ignored. Accepted items go to position 0 and the
     * list scrolls to the top; the empty-state text then follows the adapter count. Any exception
     * is swallowed, leaving the list as it was.
     */
    public void addNotification(LockScreenCallback lockScreenCallback) {
        try {
            if (!TextUtils.isEmpty(lockScreenCallback.getTitle()) || !TextUtils.isEmpty(lockScreenCallback.getContent())) {
                notifyAdapter.insertItem(lockScreenCallback);
                notifyRecycler.scrollToPosition(0);
                notifyAdapter.notifyItemInserted(0);
            }
            if (notifyAdapter.getItemCount() > 0) {
                noInfoText.setVisibility(View.GONE);
            } else {
                noInfoText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes a package's items only when isInvasion is true and the package is non-empty;
     * otherwise nothing changes. Exceptions are swallowed.
     */
    public void removeNotification(String packageName, boolean isInvasion) {
        try {
            if (!TextUtils.isEmpty(packageName) && isInvasion) {
                if (notifyAdapter != null) {
                    notifyAdapter.removeByPackage(packageName);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The count is read 700 ms after the callback, not when it fires, so the empty text reflects
     * the list after that delay.
     */
    @Override
    public void onAllCleared() {
        DebugLog.logWarning(TAG, "======onClear======>>>");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setShowNoneView(notifyAdapter.getItemCount());
            }
        }, 700);
    }

    /**
     * Positive counts hide the empty-state text; zero or a negative count shows it.
     */
    public void setShowNoneView(int itemSize) {
        if (itemSize > 0) {
            noInfoText.setVisibility(View.GONE);
        } else {
            noInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters only in that icons are refreshed before listeners are attached. The light
     * button gets a click listener but neither the press animation nor a long-click listener.
     */
    private void initTools() {
        updateWifi();
        updateBluetooth();
        updateRingerMode();
        updateMobileData();
        updateAirplaneMode();
        updateBrightness();
        findCalculator();
        setClickState(wifiButton);
        setClickState(bluetoothButton);
        setClickState(ringerButton);
        setClickState(mobileDataButton);
        setClickState(airplaneButton);
        setClickState(wallpaperButton);
        setClickState(flashlightButton);
        setClickState(calculatorButton);
        setClickState(musicPrevButton);
        setClickState(musicPlayButton);
        setClickState(musicNextButton);
        setClickState(musicControlButton);
        wifiButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        ringerButton.setOnClickListener(this);
        mobileDataButton.setOnClickListener(this);
        airplaneButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        calculatorButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        wifiButton.setOnLongClickListener(this);
        bluetoothButton.setOnLongClickListener(this);
        ringerButton.setOnLongClickListener(this);
        mobileDataButton.setOnLongClickListener(this);
        airplaneButton.setOnLongClickListener(this);
        wallpaperButton.setOnLongClickListener(this);
        flashlightButton.setOnLongClickListener(this);
        calculatorButton.setOnLongClickListener(this);
        brightnessSeekBar.setOnProgressChangeListener(this);
    }

    /**
     * If the cached package in LockStyleConstants is not installed, scans all installed packages.
     * Since && binds tighter than ||, it matches either a system app (flag bit 1) whose name
     * contains "Calculator", or any package whose name contains "calculator". The first match is
     * kept and cached statically; with no match or an exception, calculatorPackage keeps its old
     * value, null on a fresh instance.
     */
    private void findCalculator() {
        try {
            if (!LockerUtils.hasPackage(appContext, LockStyleConstants.calculatorPackageName)) {
                List<PackageInfo> packageInfos = appContext.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo info = packageInfos.get(i);
                    if ((info.applicationInfo.flags & 1) == 1 && info.packageName.contains("Calculator")
                            || info.packageName.contains("calculator")) {
                        calculatorPackage = info.packageName;
                        LockStyleConstants.calculatorPackageName = calculatorPackage;
                        return;
                    }
                }
                return;
            }
            calculatorPackage = LockStyleConstants.calculatorPackageName;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // A click within the fast-click window skips the whole handler, analytics included.
        boolean isFastClick = isFastClick();
        if (!isFastClick) {
            // Analytics label; cases that leave it empty (bluetooth, close) log no event.
            String named = "";
            Map<String, Object> prop = new HashMap<String, Object>();
            switch (v.getId()) {
                case R.id.tool_wifi:
                    // Toggle results: 0 off and 1 on show a toast, -2 goes through openAction with
                    // PACKAGE_TOOL_WARNING, and any other value does nothing.
                    int wifiState = deviceSettings.toggleWifi();
                    if (wifiState == 0) {
                        showToast(R.string.tip_tool_wifi_close);
                    } else if (wifiState == 1) {
                        showToast(R.string.tip_tool_wifi_open);
                    } else if (wifiState == -2) {
                        openAction("PACKAGE_TOOL_WARNING");
                    }
                    named = "wifi";
                    break;
                case R.id.tool_mobiledata:
                    // -2 shows the no-SIM toast and -1 opens data roaming settings through the
                    // unlock flow; 0 and 1 show toasts.
                    int mobileDataState = deviceSettings.toggleMobileData();
                    if (mobileDataState == -2) {
                        showToast(R.string.not_install_sim_card);
                    } else if (mobileDataState == -1) {
                        openAction("android.settings.DATA_ROAMING_SETTINGS");
                    } else {
                        if (mobileDataState == 0) {
                            showToast(R.string.tip_tool_mobile_data_close);
                        } else if (mobileDataState == 1) {
                            showToast(R.string.tip_tool_mobile_data_open);
                        }
                    }
                    named = "移动网络";
                    break;
                case R.id.tool_airplane:
                    // -1 opens airplane settings through the unlock flow; 0 and 1 show toasts.
                    int airplaneState = deviceSettings.toggleAirplaneMode();
                    if (airplaneState == -1) {
                        openAction("android.settings.AIRPLANE_MODE_SETTINGS");
                    } else if (airplaneState == 0) {
                        showToast(R.string.tip_tool_airplane_close);
                    } else if (airplaneState == 1) {
                        showToast(R.string.tip_tool_airplane_open);
                    }
                    named = "飞行模式";
                    break;
                case R.id.tool_bluetooth:
                    int bluetoothState = deviceSettings.toggleBluetooth();
                    if (bluetoothState == 0) {
                        showToast(R.string.tip_tool_bluetooth_close);
                    } else if (bluetoothState == 1) {
                        showToast(R.string.tip_tool_bluetooth_open);
                    } else if (bluetoothState == -2) {
                        openAction("PACKAGE_TOOL_WARNING");
                    }
                    break;
                case R.id.tool_ringer_mode:
                    // Results 0, 1 and 2 match the platform's silent, vibrate and normal ringer
                    // constants; other values show nothing.
                    int state = deviceSettings.cycleRingerMode();
                    switch (state) {
                        case 0:
                            showToast(R.string.tip_tool_ringer_mode_silent);
                            break;
                        case 1:
                            showToast(R.string.tip_tool_ringer_mode_vibrate);
                            break;
                        case 2:
                            showToast(R.string.tip_tool_ringer_mode_ring);
                            break;

                    }
                    named = "响铃模式";
                    break;
                case R.id.tool_light:
                    // Inserting at index 2 puts the bar between the toggles and the wallpaper row,
                    // animated by the container's layout transition.
                    if (lightBarShown) {
                        lightBarShown = false;
                        toolbarContainer.removeView(seekbarLayout);
                    } else {
                        lightBarShown = true;
                        toolbarContainer.addView(seekbarLayout, 2);
                    }
                    named = "亮度";
                    break;
                case R.id.tool_flashlight:
                    // The icon and toast flip at once from the current flag, while the real toggle
                    // runs 200 ms later. flashlightOn changes only from its result; on -2 the flag
                    // stays put even though the icon has already flipped.
                    if (flashlightOn) {
                        flashlightButton.setImageResource(R.drawable.tool_flashlight_close);
                        showLockScreenToast(R.string.tip_tool_flash_light_close);
                    } else {
                        flashlightButton.setImageResource(R.drawable.tool_flashlight_open);
                        showLockScreenToast(R.string.tip_tool_flash_light_open);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int flashlightState = deviceSettings.toggleFlashlight();
                            if (flashlightState == -2) {
                                showLockScreenToast(R.string.device_unable);
                            } else if (flashlightState == 1) {
                                flashlightOn = true;
                            } else if (flashlightState == 0) {
                                flashlightOn = false;
                            }
                        }
                    }, 200);
                    named = "手电筒";
                    break;
                case R.id.shuffle_wallpaper:
                    // The panel is closed before the shuffle broadcast goes out.
                    closePanel();
                    shuffleWallpaper();
                    named = "一键换壁纸";
                    break;
                case R.id.tool_calculator:
                    closePanel();
                    if (!TextUtils.isEmpty(calculatorPackage)) {
                        // Android 6 or MIUI devices use open mode 1 and all others mode 2; the
                        // modes themselves are handled in CalculatorWatcher.
                        boolean isAndroid6 = LockerUtils.isMarshmallow();
                        boolean isMIUI = MiuiUtils.isMiuiDevice();
                        if (isAndroid6 || isMIUI) {
                            CalculatorWatcher.sendOpenCalculator(appContext, 1, calculatorPackage);
                        } else {
                            CalculatorWatcher.sendOpenCalculator(appContext, 2, calculatorPackage);
                        }
                    } else {
                        showLockScreenToast(R.string.not_found_calculator);
                    }
                    named = "计算器";
                    break;
                case R.id.music_prev_btn:
                    // External mode sets the pause icon right away, assuming playback continues on
                    // the new track.
                    if (isExternalPlayerMode()) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        musicPlayButton.setImageResource(R.drawable.music_pause_big);
                    } else {
                        // With no internal track, the name text shakes and the return skips
                        // analytics.
                        if (LockScreenManager.musicInfo == null) {
                            shake(musicNameText);
                            return;
                        } else {
                            sendMusicCommand("status", "prev");
                            musicPlayButton.setImageResource(R.drawable.music_pause_big);
                        }
                    }
                    named = "音乐上一曲";
                    break;
                case R.id.music_play_btn:
                    if (isExternalPlayerMode()) {
                        // The icon is chosen from the playing state before the key is sent: active
                        // shows play, idle shows pause. The text changes only without notification
                        // access, since that access supplies track text by other means.
                        if (audioManager.isMusicActive()) {
                            if (!LockerUtils.isNotificationAccessEnabled(appContext))
                                musicNameText.setText(R.string.music_pause);
                            musicPlayButton.setImageResource(R.drawable.music_play_big);
                        } else {
                            if (!LockerUtils.isNotificationAccessEnabled(appContext))
                                musicNameText.setText(R.string.music_playing);
                            musicPlayButton.setImageResource(R.drawable.music_pause_big);
                        }
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    } else {
                        if (LockScreenManager.musicInfo == null) {
                            shake(musicNameText);
                            return;
                        } else {
                            // Flips the shared playing flag locally and sends "stop" or "play" to
                            // the service without waiting for a reply.
                            if (configManager.musicPlaying) {
                                sendMusicCommand("status", "stop");
                                musicPlayButton.setImageResource(R.drawable.music_play_big);
                                configManager.musicPlaying = false;
                            } else {
                                sendMusicCommand("status", "play");
                                musicPlayButton.setImageResource(R.drawable.music_pause_big);
                                configManager.musicPlaying = true;
                            }
                        }
                    }
                    named = "播放/暂停";
                    break;
                case R.id.music_next_btn:
                    if (isExternalPlayerMode()) {
                        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                        musicPlayButton.setImageResource(R.drawable.music_pause_big);
                    } else {
                        if (LockScreenManager.musicInfo == null) {
                            shake(musicNameText);
                            return;
                        } else {
                            sendMusicCommand("status", "next");
                            musicPlayButton.setImageResource(R.drawable.music_pause_big);
                        }
                    }
                    named = "音乐下一首";
                    break;
                case R.id.music_control_btn:
                    if (LockScreenManager.musicInfo == null) {
                        shake(musicNameText);
                        return;
                    } else {
                        // Cycles through the modes: for example 3 becomes 4, which wraps to 1. The
                        // new mode goes to the service as the "control" extra.
                        configManager.musicControl++;
                        if (configManager.musicControl > 3) {
                            configManager.musicControl = 1;
                        }
                        updatePlayModeIcon();
                        Intent musicIntent = new Intent(appContext, MusicPlayerService.class);
                        musicIntent.putExtra("control", configManager.musicControl);
                        appContext.startService(musicIntent);
                    }
                    named = "音乐控制";
                    break;
                case R.id.img_close:
                    // The panel is dismissed first, then unlock is requested with the current lock
                    // type.
                    LockScreenConfig.getInstance(appContext).dismiss();
                    LockScreenManager.getInstance(appContext).onUnlockRequest(LockScreenConfig.lockType);
                    break;
            }
            if (!TextUtils.isEmpty(named)) {
                // Logs one event per click, with the case's label under a fixed property key.
                prop.put("通知名称", named);
                Analytics2.logEvent(getContext(), "锁屏上拉通知按钮点击", prop);
            }

        }

    }

    /**
     * Returning true consumes every long click, so no click follows; the wallpaper, flashlight and
     * calculator buttons have no case here, so a long press on them does nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tool_wifi:
                openAction("android.settings.WIFI_SETTINGS");
                break;
            case R.id.tool_bluetooth:
                openAction("android.settings.BLUETOOTH_SETTINGS");
                break;
            case R.id.tool_mobiledata:
                openAction("android.settings.DATA_ROAMING_SETTINGS");
                break;
            case R.id.tool_airplane:
                openAction("android.settings.AIRPLANE_MODE_SETTINGS");
                break;
            case R.id.tool_ringer_mode:
                openAction("android.settings.SOUND_SETTINGS");
                break;
        }
        return true;
    }

    /**
     * Passes the string to the unlock request, which receives settings actions, the warning action
     * and app package names, then dismisses the panel.
     */
    private void openAction(String settingAction) {
        LockScreenManager.getInstance(appContext).onUnlockRequest(settingAction);
        LockScreenConfig.getInstance(appContext).dismiss();
    }

    /**
     * Runs only in external mode on gaining focus. The package is saved before the lookups, which
     * may overwrite playerPackage. If nothing plays and the package differs from the saved one,
     * the no-music text is shown; if it is unchanged and the panel was built during playback, the
     * paused text is shown, but only without notification access.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isExternalPlayerMode() && hasFocus) {
            String rememberedPackage = playerPackage;
            String curPlayerPackageName = getCurPlayerPackageNameByMediaController();
            if (mediaController == null || TextUtils.isEmpty(curPlayerPackageName)) {
                curPlayerPackageName = getCurPlayerPackagName();
            }
            if (TextUtils.isEmpty(curPlayerPackageName)) {
                playerPackage = "";
            }
            if (audioManager.isMusicActive()) {
                if (!LockerUtils.isNotificationAccessEnabled(appContext))
                    musicNameText.setText(R.string.music_playing);
                musicPlayButton.setImageResource(R.drawable.music_pause_big);
            } else {
                musicPlayButton.setImageResource(R.drawable.music_play_big);
                if (!rememberedPackage.equals(curPlayerPackageName)) {
                    musicPlayButton.setImageResource(R.drawable.music_play_big);
                    musicNameText.setText(getResources().getString(R.string.no_open_music_other));
                } else {
                    if (!LockerUtils.isNotificationAccessEnabled(appContext)) {
                        if (musicPlaying) {
                            musicNameText.setText(R.string.music_pause);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the media button receiver setting; a malformed value makes unflattenFromString
     * return null, and the resulting exception clears playerPackage. A blank setting leaves the
     * field unchanged.
     */
    private String getCurPlayerPackagName() {
        try {
            mediaButtonReceiver = Settings.System.getString(appContext.getContentResolver(), "media_button_receiver");
            if (!TextUtils.isEmpty(mediaButtonReceiver)) {
                ComponentName compName = ComponentName.unflattenFromString(mediaButtonReceiver);
                playerPackage = compName.getPackageName();
            }
        } catch (Exception e) {
            playerPackage = "";
        }
        return playerPackage;
    }

    /**
     * Does nothing until setLockScreen has supplied the lock screen.
     */
    private void showLockScreenToast(int strResId) {
        if (lockScreen != null) {
            lockScreen.showToast(strResId);
        }
    }

    /**
     * Sends the button's top y in window coordinates (pos[1]) along with a fixed action extra of
     * 0.
     */
    private void shuffleWallpaper() {
        int[] pos = new int[2];
        wallpaperButton.getLocationInWindow(pos);
        Intent intent = new Intent("ACTION_SHUFFLE_WALLPAPER");
        intent.putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 0);
        intent.putExtra("EXTRA_ACTION_SHUFFLE_IMAGE_TOP", pos[1]);
        appContext.sendBroadcast(intent);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int i, boolean fromUser) {
        // updateBrightness calls setProgress when the observer fires; this guard keeps that
        // programmatic change from writing brightness back.
        if (seeking) {
            // Maps the 0–100 seek bar progress to the 0–255 brightness scale, truncating. For
            // example, progress 50 gives 127 (127.5 truncated). The system value is written only
            // when it differs from the last written value by more than 10 on the 0–255 scale,
            // which limits writes during a drag.
            brightness = (int) (((float) i / 100.0f) * 255.0f);
            brightnessChanged = true;
            if (Math.abs(brightness - lastBrightness) > 10) {
                lastBrightness = brightness;
                deviceSettings.setBrightness(brightness);
            }
        }
    }

    public void setLockScreen(LockScreen lockScreen) {
        this.lockScreen = lockScreen;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        seeking = true;
    }

    /**
     * The release always writes the final value if anything moved, even inside the drag threshold.
     * Example: last written 127 (progress 50), drag to 52 gives 132, a difference of 5, so nothing
     * is written mid-drag; release writes 132.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        seeking = false;
        lastBrightness = brightness;
        if (brightnessChanged) {
            brightnessChanged = false;
            deviceSettings.setBrightness(brightness);
        }
    }

    /**
     * The MediaController path uses transport controls and decides pause or play from the current
     * playing state; other key codes are ignored there. RemoteController and API 19+ AudioManager
     * each get a down and an up event. Older devices use reflection and broadcast the key if that
     * throws.
     */
    @SuppressLint("NewApi")
    private void sendMediaKey(int enentCode) {
        if (usingMediaController) {
            switch (enentCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (audioManager.isMusicActive()) {
                        mediaController.getTransportControls().pause();
                        musicPlayButton.setImageResource(R.drawable.music_play_big);
                    } else {
                        mediaController.getTransportControls().play();
                        musicPlayButton.setImageResource(R.drawable.music_pause_big);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mediaController.getTransportControls().skipToPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mediaController.getTransportControls().skipToNext();
                    break;
            }
        } else if (usingRemoteController) {
            remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, enentCode));
            remoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, enentCode));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, enentCode));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, enentCode));
        } else {
            try {
                final KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, enentCode);
                dispatchMediaKeyEvent(downEvent);
                final KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, enentCode);
                dispatchMediaKeyEvent(upEvent);
            } catch (Exception e) {
                broadcastMediaKey(enentCode);
            }
        }
    }

    /**
     * Decaying horizontal wobble: offsets −50, 40, −30, 20, −10 pixels, each back to 0, linear
     * over 300 ms.
     */
    protected void shake(View v) {
        if (v != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", -50, 0.0f, 40, 0.0f, -30, 0.0f, 20, 0.0f, -10, 0.0f);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    @Override
    public void onAppClick(int position) {
        // The app's package name is handed to openAction as the unlock action; a failed lookup is
        // swallowed, but the analytics event is still logged.
        try {
            String pkg = appAdapter.getPackageName(position);
            openAction(pkg);
        } catch (Exception ex) {

        }
        Analytics2.logEvent(getContext(), "锁屏上拉通知按钮点击", "通知名称", "APP推荐");
    }

    /**
     * Scales the view to 0.8 on press and back to 1.0 on release or cancel, 200 ms each. Returning
     * false lets the view's own click and long-click handling still run.
     */
    private void setClickState(final View v) {
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ObjectAnimator yDown1 = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.8f);
                        yDown1.setDuration(200);
                        ObjectAnimator yDown2 = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.8f);
                        yDown2.setDuration(200);
                        AnimatorSet downSet = new AnimatorSet();
                        downSet.playTogether(yDown1, yDown2);
                        downSet.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ObjectAnimator yUp1 = ObjectAnimator.ofFloat(v, "scaleX", 0.8f, 1.0f);
                        yUp1.setDuration(200);
                        ObjectAnimator yUp2 = ObjectAnimator.ofFloat(v, "scaleY", 0.8f, 1.0f);
                        yUp2.setDuration(200);
                        AnimatorSet upSet = new AnimatorSet();
                        upSet.playTogether(yUp1, yUp2);
                        upSet.start();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Starts MusicPlayerService with a single string extra; the service reads the command from it.
     */
    private void sendMusicCommand(String key, String value) {
        Intent broadcast = new Intent(appContext, MusicPlayerService.class);
        broadcast.putExtra(key, value);
        appContext.startService(broadcast);
    }

    private void updateWifi() {
        if (deviceSettings.isWifiEnabled()) {
            wifiButton.setImageResource(R.drawable.tool_wifi_open);
        } else {
            wifiButton.setImageResource(R.drawable.tool_wifi_close);
        }
    }

    private void updateBluetooth() {
        if (deviceSettings.isBluetoothOn()) {
            bluetoothButton.setImageResource(R.drawable.tool_bluetooth_open);
        } else {
            bluetoothButton.setImageResource(R.drawable.tool_bluetooth_close);
        }
    }

    private void updateRingerMode() {
        int state = deviceSettings.getRingerMode();
        switch (state) {
            case 0:
                ringerButton.setImageResource(R.drawable.tool_profiles_silent);
                break;
            case 1:
                ringerButton.setImageResource(R.drawable.tool_profiles_vibrate);
                break;
            case 2:
                ringerButton.setImageResource(R.drawable.tool_profiles_ring);
                break;

        }
    }

    private void updateMobileData() {
        // The icon follows isMobileDataSupported, not whether data is currently on.
        if (deviceSettings.isMobileDataSupported()) {
            mobileDataButton.setImageResource(R.drawable.tool_mobiledata_open);
        } else {
            mobileDataButton.setImageResource(R.drawable.tool_connect_close);
        }
    }

    private void updateAirplaneMode() {
        if (deviceSettings.isAirplaneModeOn()) {
            airplaneButton.setImageResource(R.drawable.tool_airplane_open);
        } else {
            airplaneButton.setImageResource(R.drawable.tool_airplane_close);
        }
    }

    /**
     * Converts 0–255 to 0–100 with truncation; for example 128 gives 50.19, shown as 50. Writing
     * 50 back through onProgressChanged gives 127, not 128.
     */
    private void updateBrightness() {
        int systemBrightness = (int) (((float) deviceSettings.getBrightness() / 255.0f) * 100);
        brightnessSeekBar.setProgress(systemBrightness);
    }

    /**
     * Returns true when this click follows the previous one within 800 ms.
     */
    private boolean isFastClick() {
        // lastClickTime advances only on accepted clicks, so a burst is timed from the last
        // accepted one. A zero or negative interval, such as after a clock change, counts as not
        // fast.
        long curClickTime = System.currentTimeMillis();
        long timeInterval = curClickTime - lastClickTime;
        if (0 < timeInterval && timeInterval < 800) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    /**
     * Sends ordered down and up broadcasts aimed at playerPackage; when no package is known
     * nothing is sent at all.
     */
    private void broadcastMediaKey(int keyCode) {
        Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        if (!TextUtils.isEmpty(playerPackage)) {
            keyIntent.setPackage(playerPackage);
            appContext.sendOrderedBroadcast(keyIntent, null);
        }
        Intent keyUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        if (!TextUtils.isEmpty(playerPackage)) {
            keyUpIntent.setPackage(playerPackage);
            appContext.sendOrderedBroadcast(keyUpIntent, null);
        }
    }

    /**
     * One toast view is reused. If a toast is showing, its animator is cancelled; a cancelled
     * animator also calls onAnimationEnd, which removes the view before the new run adds it again.
     * The timeline is a 300 ms fade-in, an 800 ms hold and a 300 ms fade-out. Any exception is
     * swallowed.
     */
    public synchronized void showToast(final int strResId) {
        try {
            if (toastView == null) {
                toastView = (FrameLayout) LayoutInflater.from(appContext).inflate(R.layout.layout_lockscreen_toast, null);
            }
            if (toastShowing && toastAnimator != null) {
                toastAnimator.cancel();
                toastAnimator = null;
            }

            TextView textView = (TextView) toastView.findViewById(R.id.toast);
            textView.setText(strResId);
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f);
            showAnimator.setDuration(300);
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
            hideAnimator.setDuration(300);
            hideAnimator.setStartDelay(800);
            toastAnimator = new AnimatorSet();
            toastAnimator.playSequentially(showAnimator, hideAnimator);
            toastAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    toastShowing = true;
                    if (toastView != null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        addView(toastView, params);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    toastShowing = false;
                    if (toastView != null)
                        removeView(toastView);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            toastAnimator.start();
        } catch (Exception e) {

        }

    }

    public CharSequence getNewTime() {
        Calendar mCalendar = Calendar.getInstance();
        String format;
        // The pattern follows the system 12/24-hour setting at call time.
        if (!DateFormat.is24HourFormat(getContext())) {
            format = "h:mm";
        } else {
            format = "kk:mm";
        }
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        return DateFormat.format(format, mCalendar);
    }

    /**
     * Rethrows any throwable unchecked, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at runtime and the original throwable
        // propagates; the RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * The registered flag makes register and unregister idempotent; unregistering a receiver that
     * is not registered would throw IllegalArgumentException. Being registered on appContext,
     * onReceive runs on the main thread.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public void unregister(Context context) {
            if (registered && context != null) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        public void register(Context context) {
            if (!registered && context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                filter.addAction("android.media.RINGER_MODE_CHANGED");
                filter.addAction("android.intent.action.ANY_DATA_STATE");
                filter.addAction("android.intent.action.AIRPLANE_MODE");
                context.registerReceiver(this, filter);
                registered = true;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the two wifi actions registered, only the network STATE_CHANGE refreshes the
            // icon. Airplane mode refreshes three icons, since it also switches the radios.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("android.net.wifi.STATE_CHANGE")) {
                    updateWifi();
                } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")
                        || action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                    updateBluetooth();
                } else if (action.equals("android.media.RINGER_MODE_CHANGED")) {
                    updateRingerMode();
                } else if (action.equals("android.intent.action.ANY_DATA_STATE")) {
                    updateMobileData();
                } else if (action.equals("android.intent.action.AIRPLANE_MODE")) {
                    updateAirplaneMode();
                    updateMobileData();
                    updateWifi();
                }
            }
        }
    }

    /**
     * Watches the mobile_data secure setting, without descendants; onChange is posted to the
     * panel's handler and only refreshes the icon.
     */
    class MobileDataObserver extends ContentObserver {
        private boolean registered = false;

        public MobileDataObserver(Handler handler) {
            super(handler);
        }

        public void register(Context context) {
            if (!registered && context != null) {
                context.getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor("mobile_data"), false, this);
                registered = true;
            }
        }

        public void unregister(Context context) {
            if (registered && context != null) {
                context.getContentResolver().unregisterContentObserver(this);
                registered = false;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateMobileData();
        }
    }

    /**
     * Watches both brightness and brightness mode. A single unregisterContentObserver call removes
     * the observer from both URIs, so one flag is enough.
     */
    class BrightnessObserver extends ContentObserver {
        private boolean registered = false;

        public BrightnessObserver(Handler handler) {
            super(handler);
        }

        public void register(Context context) {
            if (!registered && context != null) {
                context.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor("screen_brightness"),
                        false, this);
                context.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor("screen_brightness_mode"),
                        false, this);
                registered = true;
            }
        }

        public void unregister(Context context) {
            if (registered && context != null) {
                context.getContentResolver().unregisterContentObserver(this);
                registered = false;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Goes through setProgress while seeking is false, so outside changes move the bar
            // without writing brightness back.
            updateBrightness();
        }
    }
}
