/*
 * Shows a full-screen, swipeable preview of online wallpapers and lets the user download, apply or
 * share the one on screen. On creation it copies the shared list in
 * LockerApplication.sWallpaperItems and opens at the position passed in the intent, or finishes if
 * that position is out of range. Each pager page shows a small resized image first, then downloads
 * the full image file; only after that download succeeds is the item marked `favorite`, which
 * enables the share, download and apply buttons for it. Download and apply load the full bitmap
 * through Glide, save it in a background SaveWallpaperTask, then post the item's download record
 * URL; apply also finishes with RESULT_OK. An overlay of controls appears on a tap and hides
 * itself about three seconds after it is shown or after the pager settles.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.view.WallPaperAnimationView;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ShareImageUtils;
import com.valrator.lockscreen.locker.utils.ShareUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.VolleyManager;
import com.valrator.lockscreen.locker.ztui.LinearLayoutShare;
import com.valrator.lockscreen.locker.ztui.LockPluginCalendarView;
import com.valrator.lockscreen.locker.ztui.PopupDialog;
import com.valrator.lockscreen.locker.ztui.materialdesign.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the overlay buttons and as the share-target listener for the
 * share dialog built in showShareDialog.
 */
public class WallpaperOnlinePreviewActivity extends AppCompatActivity implements View.OnClickListener,
        LinearLayoutShare.OnClickShareListener {
    public static final String TAG = WallpaperOnlinePreviewActivity.class.getSimpleName();

    /**
     * Holds its own copy of the wallpaper list; every position lookup in this activity indexes
     * into adapter.getItems().
     */
    private WallpaperPagerAdapter adapter;

    private RelativeLayout rootLayout;

    private LockPluginCalendarView calendarView;
    private ViewPager viewPager;
    private TextView titleView;
    private ImageView downloadButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView shareButton;
    private ImageView clickButton;
    private Dialog loadingDialog;

    private LayoutInflater inflater;
    /**
     * Receives the current background file setting when a wallpaper is applied.
     */
    private BasedPrefs settings;
    /**
     * Receives the cleared NEW_WALLPAPER_FILE value in finishWithNewWallpaper.
     */
    private AppPrefs preferences;
    private LockerSettings fileManager;

    private WallPaperAnimationView previewView;
    /**
     * Tap detection state: ACTION_DOWN sets it to 1, and any onPageScrolled callback sets it to 2,
     * so ACTION_UP toggles the overlay only while it is still 1.
     */
    public int touchState;

    private RequestQueue requestQueue;
    /**
     * Index of the page on screen; onPageSelected keeps it in step with the pager, and onClick
     * reads the item at this index.
     */
    private int currentPosition;
    private Dialog shareDialog;
    /**
     * The latest save started by applyOrDownload; each new save replaces the reference, and
     * onDestroy cancels it if it has not finished.
     */
    private SaveWallpaperTask saveTask;


    /**
     * Message 2 hides the overlay if it is currently shown; onPageScrollStateChanged removes any
     * pending message 2 and schedules a new one, so only the last idle event within three seconds
     * takes effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (WallPaperAnimationView.controlsShown) {
                        previewView.hideControls(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Keeps the screen awake and hides the status bar while the preview is open.
        attrs.flags |= (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);

        Intent intent = getIntent();
        final List<WallpaperItem> wallpapers = new ArrayList<>();
        if (intent != null) {
            // A missing extra gives -1, which the range check below turns into finish().
            currentPosition = intent.getIntExtra("EXTRA_POSITION", -1);

            if (LockerApplication.sWallpaperItems != null) {
                // The list is copied, so later changes to the shared static list do not reach this
                // adapter.
                wallpapers.addAll(LockerApplication.sWallpaperItems);
            }

            // For example, with 3 wallpapers a position of 3 or -1 finishes the activity before
            // any view is built.
            if (currentPosition < 0 || wallpapers == null || wallpapers.size() <= currentPosition) {
                finish();
                return;
            }
            if (currentPosition >= wallpapers.size()) {
                currentPosition = wallpapers.size() - 1;
            }

        } else {
            finish();
            return;
        }

        settings = new BasedPrefs(this);
        preferences = new AppPrefs(LockerApplication.getInstance());
        requestQueue = VolleyManager.getInstance().getRequestQueue();
        fileManager = LockerSettings.getInstance(this);

        inflater = LayoutInflater.from(this);

        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        // The overlay of controls is inflated separately and added over the pager; all of the
        // buttons below are looked up inside it.
        previewView = (WallPaperAnimationView) inflater.inflate(R.layout.child_wallpaper_detail, rootLayout, false);
        rootLayout.addView(previewView);
        // Hides the overlay three seconds after opening, whether or not the user has touched
        // anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.hideControls(false);
            }
        }, 3000);

        viewPager = (ViewPager) findViewById(R.id.wallpaper_pager);
        titleView = (TextView) previewView.findViewById(R.id.title_tv);
        downloadButton = (ImageView) previewView.findViewById(R.id.wallpaper_download);
        shareButton = (ImageView) previewView.findViewById(R.id.wallpaper_share);
        clickButton = (ImageView) previewView.findViewById(R.id.wallpaper_click);
        rightButton = (ImageView) previewView.findViewById(R.id.wallpaper_right);
        leftButton = (ImageView) previewView.findViewById(R.id.wallpaper_left);

        calendarView = (LockPluginCalendarView) findViewById(R.id.wallpaper_calendar);
        calendarView.setClickEnabled(false);

        adapter = new WallpaperPagerAdapter();
        // The adapter must have its items before setCurrentItem, or the pager would have no page
        // at the requested index.
        adapter.setWallpapers(wallpapers);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // Keeps one page on each side of the current one alive; pages beyond that go through
        // destroyItem.
        viewPager.setOffscreenPageLimit(1);

        titleView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        clickButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchState = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap without scrolling toggles the overlay
                        if (touchState == 1) {
                            if (WallPaperAnimationView.controlsShown) {
                                previewView.hideControls(false);
                            } else {
                                previewView.showControls(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works while
                // taps are watched here.
                return false;
            }
        });

        View view = inflater.inflate(R.layout.layout_loading_large, null);
        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.setContentView(view);

        // Sets the initial button state, since onPageSelected does not fire for the page chosen
        // before the listener is added.
        updateNavigationButtons(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateNavigationButtons(position);
                Analytics2.logEvent(WallpaperOnlinePreviewActivity.this, "壁纸点击", "点击按钮", "左滑/右滑:" + position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                touchState = 2;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager is idle again, hide the overlay after a delay
                if (state == 0) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        com.analytics.agent.SessionAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.SessionAgent.onPause(this);
    }

    /**
     * Hides the download button when the item reports it is already downloaded, and hides the
     * arrow that would lead past either end. With 5 items, position 0 hides left, position 4 hides
     * right, and positions 1 to 3 show both; with a single item both arrows are hidden.
     */
    private void updateNavigationButtons(int position) {
        WallpaperItem wallpaperItem = adapter.getItems().get(position);
        if (wallpaperItem != null && wallpaperItem.checkDownloaded(WallpaperOnlinePreviewActivity.this)) {
            downloadButton.setVisibility(View.INVISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
        if (position == 0 || position == adapter.getItems().size() - 1) {
            if (position == 0) {
                leftButton.setVisibility(View.INVISIBLE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
            if (position == adapter.getItems().size() - 1) {
                rightButton.setVisibility(View.INVISIBLE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else {
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The item is read before the switch, so every branch acts on the page at currentPosition.
        WallpaperItem wallpaperItem = adapter.getItems().get(currentPosition);
        String value = "";
        Map<String, Object> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.title_tv:
                finish();
                break;
            case R.id.wallpaper_share:
                // Share, download and apply do nothing until the full image for this page has
                // loaded, yet the click is still logged below.
                if (wallpaperItem.favorite) {
                    showShareDialog();
                }
                value = "壁纸分享";
                break;
            case R.id.wallpaper_download:
                if (wallpaperItem.favorite) {
                    applyOrDownload(false);
                }
                value = "壁纸下载";
                break;
            case R.id.wallpaper_click:
                if (wallpaperItem.favorite) {
                    applyOrDownload(true);
                }
                value = "壁纸应用";
                break;
            case R.id.wallpaper_right:
                // Right and left arrows are hidden at the ends of the list, so these steps
                // normally stay within range.
                viewPager.setCurrentItem(currentPosition + 1);
                break;
            case R.id.wallpaper_left:
                viewPager.setCurrentItem(currentPosition - 1);
                break;
        }
        // Only the share, download and apply buttons set a value, so title taps and arrow clicks
        // are not logged here.
        if (!TextUtils.isEmpty(value)) {
            map.put("点击按钮", value);
            Analytics2.logEvent(this, "壁纸点击", map);
        }
    }

    /**
     * Loads the current page's image as a bitmap at its original size (Integer.MIN_VALUE is
     * Glide's original-size marker), then passes it to shareBitmap. The share dialog is dismissed
     * as soon as the load starts, while the loading dialog stays up until rendering ends or the
     * load fails.
     */
    private void shareWallpaperTo(final String packageName) {
        showLoading();
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                shareBitmap(packageName, resource);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                // On failure the Glide memory cache is cleared, the loading dialog is closed and
                // an error toast is shown.
                Glide.get((Context) WallpaperOnlinePreviewActivity.this).clearMemory();
                hideLoading();
                Toast.makeText(WallpaperOnlinePreviewActivity.this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
            }
        };
        Glide.with(this).asBitmap().load(
                adapter.getItems().get(viewPager.getCurrentItem()).imageUrl).into(simpleTarget);
        dismissShareDialog();
    }

    /**
     * Renders the share image and sends it to the chosen app on a new background thread. The
     * loading dialog is closed through LockerApplication.sBitmapHandler once rendering returns,
     * before the share itself starts. The share reads the file at LockerUtils.getShareHeaderPath
     * rather than the bitmap passed in.
     */
    private void shareBitmap(final String packageName, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.renderShareImage(
                        WallpaperOnlinePreviewActivity.this,
                        ScreenSize.getInstance(),
                        bitmap);
                LockerApplication.sBitmapHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });

                String headerPath = LockerUtils.getShareHeaderPath(WallpaperOnlinePreviewActivity.this);
                // One package name is sent to the timeline share helper; every other package goes
                // through the generic image share.
                if ("com.tencent.mm".equals(packageName)) {
                    ShareUtils.shareToWechatTimeline(WallpaperOnlinePreviewActivity.this, headerPath);
                } else {
                    ShareUtils.shareImageToApp(WallpaperOnlinePreviewActivity.this, packageName, headerPath);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        // Cancels a save still in progress; a cancelled AsyncTask skips onPostExecute, so it will
        // not touch views or finish this destroyed activity.
        if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
            saveTask.cancel(true);
        }
        if (requestQueue != null) {
            // Drops the pending download-record POSTs, and nulls the queue so that any later
            // sendRequest call skips adding its request.
            requestQueue.cancelAll("REQUEST_POST_TAG");
            requestQueue = null;
        }
        hideLoading();
    }

    /**
     * Shows the loading dialog only if it is not already showing, so repeated calls do not stack
     * it.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Works on the page the pager currently shows and derives both the full-size and the small
     * file paths from its image URL. The full bitmap is loaded at original size with all disk
     * caching on, so a copy that Glide has already cached on disk can serve it. When the bitmap is
     * ready, a new SaveWallpaperTask runs on the shared thread pool.
     */
    private void applyOrDownload(final boolean isApply) {
        int position = viewPager.getCurrentItem();
        final WallpaperItem wallpaper = adapter.getItems().get(position);
        String wallpaperUrl = wallpaper.imageUrl;
        final String filePath = WallpaperStorage.getDownloadWallpaperPath(this, wallpaperUrl);
        final String smallFilePath = WallpaperStorage.getSmallWallpaperPath(this, wallpaperUrl);
        showLoading();

        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                saveTask = new SaveWallpaperTask(wallpaper, isApply, filePath, smallFilePath);
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                Glide.get((Context) WallpaperOnlinePreviewActivity.this).clearMemory();
                hideLoading();
                Toast.makeText(WallpaperOnlinePreviewActivity.this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
            }
        };
        Glide.with(this).asBitmap().load(wallpaperUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(simpleTarget);
    }

    /**
     * Saves the loaded bitmap and, when applying, installs it as the locker background. After the
     * work it posts the download record and then either finishes the activity or refreshes the
     * buttons.
     */
    private class SaveWallpaperTask extends AsyncTask<Bitmap, Void, Void> {
        private boolean apply;
        private WallpaperItem wallpaper;
        private String savePath;
        /**
         * Holds the small-image path passed in as smallPath, not a remote URL.
         */
        private String wallpaperUrl;

        public SaveWallpaperTask(WallpaperItem wallpaper, Boolean isApply, String filePath, String smallPath) {
            super();
            this.wallpaper = wallpaper;
            apply = isApply;
            savePath = filePath;
            wallpaperUrl = smallPath;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            if (wallpaper != null) {
                Bitmap wallpaperBitmap = params[0];
                ScreenSize screen = ScreenSize.getInstance();
                // Writes the full image as a PNG sized to the screen, then a copy at one fifth of
                // each side; a 1080x1920 screen gives a 216x384 small file.
                LockerUtils.saveBitmapPngToPath(savePath, wallpaperBitmap, screen.width, screen.height);
                LockerUtils.compressImageFile(savePath, wallpaperUrl, screen.width / 5, screen.height / 5);
            }

            if (apply) {
                // The small path is stored as the current background file before the full image is
                // copied to the app directory and the cached wallpaper bitmaps are recycled.
                settings.putString("CURRENT_BACKGROUND_FILE_NAME", wallpaperUrl);
                LockerUtils.copyWallpaperToAppDir(savePath);
                LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
                if (wallpaper != null) {
                    Bitmap bitmap = params[0];
                    // The blurred background is built from the bitmap in memory, then the two
                    // wallpaper broadcasts are sent.
                    LockerUtils.applyBackgroundBlur(WallpaperOnlinePreviewActivity.this, bitmap);
                    LockerUtils.broadcastWallpaperTypeZero(WallpaperOnlinePreviewActivity.this);
                    LockerUtils.broadcastWallpaperTypeTwo(WallpaperOnlinePreviewActivity.this);
                }
            }

            return null;
        }

        /**
         * Runs on the main thread, so it may hide the dialog, change views and finish the
         * activity.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideLoading();
            if (wallpaper != null) {
                // Hides the download button right away and posts the item's download record URL,
                // which sendRequest ignores when it is empty.
                downloadButton.setVisibility(View.INVISIBLE);
                sendRequest(wallpaper.downloadRecordUrl);
            }
            if (apply) {
                finishWithNewWallpaper();
            } else {
                // When downloading only, the activity stays open; re-running the button update
                // re-checks the downloaded state for the page now on screen.
                updateNavigationButtons(currentPosition);
                ToastUtils.showToast(getApplicationContext(), R.string.wallpaper_download_succeed);
            }
        }
    }

    /**
     * Sends a POST (Volley method 1) and ignores both the response and any error. The tag lets
     * onDestroy cancel the request.
     */
    private void sendRequest(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringRequest request = new StringRequest(
                    1,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });
            request.setTag("REQUEST_POST_TAG");
            if (requestQueue != null) {
                requestQueue.add(request);
            }
        }
    }


    /**
     * Clears the NEW_WALLPAPER_FILE preference and returns RESULT_OK to the caller before closing.
     */
    private void finishWithNewWallpaper() {
        preferences.putString("NEW_WALLPAPER_FILE", "");
        setResult(RESULT_OK);
        finish();
    }

    public class WallpaperPagerAdapter extends PagerAdapter {
        private List<WallpaperItem> items = new ArrayList<>();

        /**
         * Appends to the current list rather than replacing it, then tells the pager the count has
         * changed.
         */
        public void setWallpapers(List<WallpaperItem> wallpapers) {
            if (items != null) {
                items.addAll(wallpapers);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<WallpaperItem> getItems() {
            return items;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clears Glide's memory cache each time a page leaves the offscreen window, which
            // frees the large decoded bitmaps.
            Glide.get((Context) WallpaperOnlinePreviewActivity.this).clearMemory();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds each page with a progress wheel and two image views: a blurred-looking
            // placeholder from the small local image and the full image once downloaded.
            View view = inflater.inflate(R.layout.item_wallpaper_detail, container, false);

            final ImageView imageView = (ImageView) view.findViewById(R.id.item_iv);
            final ImageView tempView = (ImageView) view.findViewById(R.id.temp_iv);
            final ProgressWheel progress = (ProgressWheel) view.findViewById(R.id.item_progress);
            progress.setVisibility(View.VISIBLE);
            // The page view's id is set to its position in the list.
            view.setId(position);
            container.addView(view);
            final WallpaperItem wallpaper = items.get(position);
            String wallpaperSmallPath = LockerUtils.getResizedWallpaperPath(wallpaper);
            Glide.with(WallpaperOnlinePreviewActivity.this)
                    .load(wallpaperSmallPath)
                    .thumbnail(0.01f).apply(new RequestOptions().centerCrop()).into(tempView);

            // The full image is downloaded as a file at original size and decoded here directly,
            // not loaded into an ImageView target; the adapter's handler is passed to the future
            // target.
            Glide.with(WallpaperOnlinePreviewActivity.this)
                    .load(wallpaper.imageUrl)
                    .downloadOnly(new RequestFutureTarget<File>(handler, Integer.MIN_VALUE, Integer.MIN_VALUE) {
                        @Override
                        public synchronized void onResourceReady(File resource, Transition<? super File> transition) {
                            super.onResourceReady(resource, transition);
                            // Decodes the whole file with no sampling, then marks the item loaded
                            // so the overlay actions work for it.
                            imageView.setImageBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath()));
                            wallpaper.favorite = true;
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public synchronized void onLoadFailed(Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            // On failure the item stays unmarked, so share, download and apply
                            // stay disabled for this page.
                            imageView.setBackgroundColor(getResources()
                                    .getColor(R.color.wallpaper_live_background));
                            progress.setVisibility(View.GONE);
                        }
                    });

            return view;
        }

    }

    /**
     * Builds a new share dialog on each call and skips it while the activity is finishing; the
     * share layout reports the chosen target back through onShareApp or onShareOther.
     */
    private void showShareDialog() {
        if (!isFinishing()) {
            View root = inflater.inflate(R.layout.view_share_diy_locker, null);
            LinearLayoutShare linearLayoutShare = (LinearLayoutShare) root.findViewById(R.id.share_layout);
            linearLayoutShare.setOnClickShareListener(WallpaperOnlinePreviewActivity.this);
            shareDialog = new PopupDialog(WallpaperOnlinePreviewActivity.this,
                    root, R.style.Theme_Custom_Dialog);
            shareDialog.show();
        }
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onShareApp(String packageName) {
        shareWallpaperTo(packageName);
    }

    @Override
    public void onShareOther() {
        // Hands off to ShareUtils with code 3 and closes the share dialog without loading any
        // image.
        ShareUtils.openFacebook(this, 3);
        dismissShareDialog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory bitmaps when the system reports low memory.
        Glide.get(getApplicationContext()).clearMemory();
    }

}
