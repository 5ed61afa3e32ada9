/*
 * Full-screen preview that pages through locally stored wallpapers and lets the user apply one.
 * onCreate has WallpaperStorage collect source paths, resolves each into a parallel wallpaperPaths
 * list, then builds a ViewPager whose adapter loads both lists by index, under an overlay of
 * controls from WallPaperAnimationView. A tap on the pager toggles the controls, and a settled
 * scroll posts message 2 to the handler to hide them three seconds later. The set button runs
 * SetWallpaperTask off the main thread; it copies the chosen file and finishes the activity with
 * the page position as the result.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.view.WallPaperAnimationView;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.LockPluginCalendarView;

import java.util.ArrayList;
import java.util.UUID;

public class WallpaperLocalPreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Filled by WallpaperStorage; index i here lines up with index i of wallpaperPaths, which the
     * adapter and SetWallpaperTask rely on.
     */
    private ArrayList<String> sourcePaths = new ArrayList<String>();
    /**
     * resolveWallpaperPaths appends into this same list, so its size matches sourcePaths and
     * drives getCount and the last-page check.
     */
    private ArrayList<String> wallpaperPaths = new ArrayList<String>();
    /**
     * Current page; starts from the intent extra (-1 if the extra is absent) and is updated in
     * onPageSelected, then read by the nav buttons and SetWallpaperTask.
     */
    private int position;

    // references to widgets we care about
    private LayoutInflater inflater;
    private RelativeLayout container;
    private WallPaperAnimationView animationView;
    private ViewPager pager;
    private TextView titleView;
    private ImageView downloadButton, shareButton, leftButton, rightButton,
            clickButton;
    private LockPluginCalendarView calendarView;

    private PreviewPagerAdapter pagerAdapter;
    private LockerSettings prefs;
    private AppPrefs preferences;

    private Dialog loadingDialog;
    /**
     * Set to 1 on touch down and to 2 once the pager reports scrolling; ACTION_UP toggles the
     * controls only while it is still 1, so a drag does not count as a tap.
     */
    public int scrollState;

    private static final String TAG = WallpaperLocalPreviewActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The flags are OR-ed into the existing attributes so earlier window flags are kept; the
        // window goes full screen and the screen stays on during the preview.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(params);

        // Must run before resolveWallpaperPaths, which iterates sourcePaths.
        WallpaperStorage.collectWallpapers(sourcePaths, this);

        // The method returns the same list object the field already holds.
        wallpaperPaths = resolveWallpaperPaths();

        // receive data from the intent used to start this Activity
        Intent startingIntent = getIntent();

        if (startingIntent != null) {
            // which page should we display?
            position = startingIntent.getIntExtra("position", -1);

            // load simple reference to view inflater
            inflater = LayoutInflater.from(this);
            prefs = LockerSettings.getInstance(this);
            preferences = new AppPrefs(LockerApplication.getInstance());
            container = (RelativeLayout) findViewById(R.id.rl);
            animationView = (WallPaperAnimationView) inflater
                    .inflate(R.layout.child_wallpaper_detail, container, false);
            container.addView(animationView);
            // The handler field is created with the instance, so it already exists here; the
            // controls hide three seconds after the screen opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.hideControls(false);
                }
            }, 3000);

            // find other UI elements we care about
            pager = (ViewPager) findViewById(R.id.wallpaper_pager);

            titleView = (TextView) animationView.findViewById(R.id.title_tv);
            downloadButton = (ImageView) animationView
                    .findViewById(R.id.wallpaper_download);
            shareButton = (ImageView) animationView
                    .findViewById(R.id.wallpaper_share);
            clickButton = (ImageView) animationView
                    .findViewById(R.id.wallpaper_click);
            rightButton = (ImageView) animationView
                    .findViewById(R.id.wallpaper_right);
            leftButton = (ImageView) animationView
                    .findViewById(R.id.wallpaper_left);
            calendarView = (LockPluginCalendarView) findViewById(R.id.wallpaper_calendar);

            // sign up for interesting click events...
            titleView.setOnClickListener(this);
            clickButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);

            // Download and share stay hidden in the local preview; only the set, left and right
            // buttons get listeners.
            downloadButton.setVisibility(ImageView.INVISIBLE);
            shareButton.setVisibility(ImageView.INVISIBLE);
            calendarView.setClickEnabled(false);
            // construct the pager adapter that shows the local wallpapers
            pagerAdapter = new PreviewPagerAdapter();

            pager.setAdapter(pagerAdapter);
            // Called after setAdapter, since there are no pages to select before the adapter is
            // attached.
            pager.setCurrentItem(position);
            // Keeps one page on each side alive; pages further away go through destroyItem.
            pager.setOffscreenPageLimit(1);

            View layout = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);
            loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            loadingDialog.setContentView(layout);

            // Sets the buttons once for the start page; later changes come from onPageSelected.
            updateNavButtons(position);

            pager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            scrollState = 1;
                            break;
                        case MotionEvent.ACTION_UP:
                            // a tap without scrolling toggles the controls
                            if (scrollState == 1) {
                                if (WallPaperAnimationView.controlsShown) {
                                    animationView.hideControls(false);
                                } else {
                                    animationView.showControls(true);
                                }
                            }
                            break;
                        default:
                            break;

                    }
                    // Returning false lets the ViewPager still handle the event, so swipes keep
                    // working while this listener only watches.
                    return false;
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    position = page;
                    updateNavButtons(position);
                }

                @Override
                public void onPageScrolled(int page, float offset, int offsetPixels) {
                    scrollState = 2;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 0 is ViewPager.SCROLL_STATE_IDLE; removing any pending message 2 first
                    // leaves a single hide timer, restarted each time a scroll settles.
                    if (state == 0) {
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, 3000);
                    }
                }
            });
        } else {
            // Without an intent none of the views are set up, so the activity closes.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.trackAction(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.trackActionOnPause(this);
    }

    // show or hide the set button and the navigation buttons for the given page
    private void updateNavButtons(int position) {

        // wallpaper change button
        if (position == prefs.currentBackgroundIndex)
            clickButton.setVisibility(ImageView.INVISIBLE);
        else
            clickButton.setVisibility(ImageView.VISIBLE);

        // left and right buttons
        if (position == 0)
            leftButton.setVisibility(ImageView.INVISIBLE);
        else
            leftButton.setVisibility(ImageView.VISIBLE);

        // Example with five wallpapers: page 4 hides the right arrow, page 0 hides the left, and
        // pages 1 to 3 show both; the set button above is hidden when the page equals
        // prefs.currentBackgroundIndex.
        if (position == (wallpaperPaths.size() - 1))
            rightButton.setVisibility(ImageView.INVISIBLE);
        else
            rightButton.setVisibility(ImageView.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_tv:
                finish();
                break;
            case R.id.wallpaper_right:
                // updateNavButtons hides this arrow on the last page, so it is normally pressed
                // only when a next page exists.
                pager.setCurrentItem(position + 1);
                break;
            case R.id.wallpaper_left:
                pager.setCurrentItem(position - 1);
                break;
            case R.id.wallpaper_click:
            	// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
            	// waiting on the default serial executor.
            	new SetWallpaperTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory bitmaps on exit; hideLoading dismisses the dialog so it does not
        // outlive the activity window.
        Glide.get(this).clearMemory();
        hideLoading();
    }

    private void showLoading() {
        // The isShowing checks make repeated calls do nothing, for example when hideLoading runs
        // in both onPostExecute and onDestroy.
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
     * Set a new custom background
     */
    private class SetWallpaperTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread in doInBackground and read on the main thread in
         * onPostExecute, which runs after it completes.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
            	String wallpaperLocalPath;
            	// Pages from 1 on use the resolved path, while page 0 takes the source path with
            	// its first 22 characters removed.
            	if (position >= 1) {
            		wallpaperLocalPath = wallpaperPaths.get(position);
            	} else {
            		wallpaperLocalPath = sourcePaths.get(position).substring(22);
            	}
            	LockerUtils.copyWallpaperToAppDir(wallpaperLocalPath);
                LockerUtils.recycleAllWallpaperBitmaps(LockerApplication.getInstance());
            } catch (Exception e) {
                failed = true;
            }
            return null;
        }

        protected void onPostExecute(Void wallpaperFile) {
            super.onPostExecute(wallpaperFile);
            hideLoading();
            if (failed) {
                // On failure the caller gets RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // reset the new wallpaper file
            preferences.putString("NEW_WALLPAPER_FILE", "");

            // return result code
            Intent result = new Intent();           
            // The caller receives the applied page index under the same "position" key used for
            // the starting extra.
            result.putExtra("position", position);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    // Handler receives messages to hide the controls
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 2 is the message sent from onPageScrollStateChanged; the controls are hidden
            // only if the static flag on WallPaperAnimationView says they are shown.
            switch (msg.what) {
                case 2:
                    if (WallPaperAnimationView.controlsShown) {
                        animationView.hideControls(false);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // simple pager adapter for simple images
    public class PreviewPagerAdapter extends PagerAdapter {

        PreviewPagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view made in instantiateItem; clearing Glide memory on each removal
            // drops bitmaps of pages that leave the one-page offscreen limit.
            container.removeView((View) object);
            Glide.get(WallpaperLocalPreviewActivity.this).clearMemory();
        }

        @Override
        public int getCount() {
            return wallpaperPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // inflate base view to hold contents
            View row = inflater.inflate(R.layout.item_wallpaper_local_see, container, false);
            ImageView imageView = (ImageView) row.findViewById(R.id.item_iv);
            container.addView(row);

            // The first request draws the source image at 1% size as a centre-cropped thumbnail.
            Glide.with(WallpaperLocalPreviewActivity.this).load((Object) sourcePaths.get(position)).thumbnail(0.01F).apply(new RequestOptions().centerCrop()).into(imageView);
            // A random UUID signature gives a new cache key on every call, so Glide loads the
            // resolved file afresh instead of reusing a cached copy.
            Glide.with(WallpaperLocalPreviewActivity.this).load((Object) wallpaperPaths.get(position)).apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString()))).into(imageView);

            return row;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity
            // comparison is enough.
            return view == object;
        }
    }
    
    private ArrayList<String> resolveWallpaperPaths() {
    	// Adds one resolved entry per source path, in order, keeping the two lists index-aligned.
    	for (String path : sourcePaths) {
    		wallpaperPaths.add(WallpaperStorage.resolveLocalPath(this, path));
    	}
    	return wallpaperPaths;
    }
}
