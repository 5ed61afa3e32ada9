/*
 * Lets the user pick a mixed pattern style from a grid, show it on a demo view and a small
 * preview, and save the choice. A MixPatternConfig is read from preferences at creation. It is
 * changed by onPatternSelected when the grid fragment reports a tap, then pushed through
 * refreshDemo into the demo view and on to the preview. Downloads reported by PatternDownloader
 * are stored and appended to the fragment's grid, and returning from the pattern manager reloads
 * that grid. applyPattern writes the config to preferences on a worker thread and finishes once
 * the main-thread handler reports back.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.LockPatternManagerActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.download.PatternDownloader;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.ztui.LockMixPatternView;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockMixPatternDemo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockMixPatternActivity extends BasePatternActivity implements PatternDownloader.DownloadListener {

    /**
     * Created in onCreate with this activity as its listener, then resumed in onResume, paused in
     * onStop and released in onDestroy.
     */
    private PatternDownloader patternManager;

    private LockMixPatternDemo demo;
    private LockMixPatternView preview;

    private MixPatternConfig config;
    private Dialog loadingDialog;

    /**
     * Built on the main thread when the activity is constructed, so runnables posted from the
     * apply thread run on the UI thread.
     */
    private Handler handler = new Handler();

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private TabPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * The only page in the pager. It is also the target of the grid reloads and appends triggered
     * by activity results and finished downloads.
     */
    private MixPatternFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_mix_pattern);

	      setupToolbar();

        demo = (LockMixPatternDemo) findViewById(R.id.locker);
        preview = (LockMixPatternView) findViewById(R.id.preview);
        // The config must exist before startEditAnimation, because refreshDemo passes it to
        // demo.loadImages.
        config = new MixPatternConfig(appPreferences);


        startEditAnimation();

	      preview.setOnPatternListener(new LockMixPatternView.OnPatternListener() {
		      @Override
		      public void onPatternStart() {
		      }

		      @Override
		      public void onPatternCleared() {
		      }

		      @Override
		      public void onPatternProgress(List<PatternCell> pattern) {
		      }

		      // The preview only displays the style, so a finished pattern is cleared without
		      // being checked.
		      @Override
		      public void onPatternDetected(List<PatternCell> pattern) {
			      preview.clearPattern();
		      }
	      });

        patternManager = new PatternDownloader(this, true);
        patternManager.setListener(this);

	      findViewById(R.id.float_button_share).setVisibility(View.VISIBLE);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        fragment = new MixPatternFragment();
        fragments.add(fragment);

        // Holds one tab icon, matching the single fragment in the list.
        int[] titles = {R.drawable.style_shape_selector};

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(viewPager, 2);


        View viewLoading = LayoutInflater.from(this).inflate(R.layout.layout_loading_large, null);

        loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setContentView(viewLoading);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 1 sets unlockStyle to 12 and finishes with success. Request 2 comes back from
        // LockPatternManagerActivity, and the grid is reloaded so changes made there show up.
        if (requestCode == 1) {
            lockerConfig.unlockStyle = 12;
            finishWithResult(true);
        } else if (requestCode == 2) {
            if (fragment != null) {
                fragment.loadPatterns();
            }
	      }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_apply:
                startPreviewAnimation();
                break;
	          case R.id.float_button_share:
		          Intent patternIntent = new Intent(LockMixPatternActivity.this, LockPatternManagerActivity.class);

		          startActivityForResult(patternIntent, 2);
		          break;
            case R.id.float_button_apply:
                applyPattern();
                break;
	          default:
		          break;
        }
    }

    /**
     * Called once from onCreate and only refreshes the demo and preview from the current config.
     */
    private void startEditAnimation() {
        refreshDemo();
    }

    @Override
    protected void applyPattern() {
        // The dialog stays up until the runnable posted at the end of the worker thread dismisses
        // it.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The preference writes and demo.saveBitmaps run off the main thread. Finishing
                // waits for the post back to the handler.
                lockerConfig.unlockStyle = 12;
                lockerConfig.unlockPasswordStyle = 2;

	              appPreferences.putInt("MIX_PATTERN_RESOURCE_TYPE", config.getResourceType());
                appPreferences.putInt("MIX_PATTERN_LOCAL_CATEGORY", config.getLocalCategory());
                appPreferences.putString("MIX_PATTERN_ONLINE_FILENAME", config.getOnlineFilename());

                demo.saveBitmaps();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The activity finishes only when needsUnlockSetup returns false.
                        // Otherwise it stays open with the dialog dismissed.
                        if (!needsUnlockSetup()) {
                            finishWithResult(true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (patternManager != null) {
            patternManager.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (patternManager != null) {
            patternManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (demo != null) {
            demo.recycleBitmaps();
        }
        if (preview != null) {
            preview.release();
        }
        // The dialog is dismissed and cleared only if it is still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (patternManager != null) {
            patternManager.release();
        }
    }

    @Override
    public void onProgress(String bestURL, int status, int position, String fileName) {
        // Only finished downloads are acted on here. If the file is not on disk, the download is
        // cancelled instead of saved.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // LockerUtils derives the local path from the download URL. The existence check keeps
            // a missing file from reaching savePattern.
            File downloadedFile = new File(LockerUtils.getDownloadedFilePath(this, bestURL));
            if (!downloadedFile.exists()) {
                patternManager.cancelDownload(bestURL, fileName);
                return;
            }

            // A null result from savePattern adds nothing. Otherwise the item is appended as the
            // last grid cell.
            PatternItem item = patternManager.savePattern(bestURL, fileName);
            if (item != null && fragment != null) {
                fragment.selectPattern(item);
            }
        }
    }

    @Override
    public void onStateChanged(int status, int index, int total) {}

    /**
     * Called from grid taps. resourceType -1 marks the leading add entry, which opens the pattern
     * manager with request code 2. Any other item copies its type, category and file path into the
     * config and redraws, so all three fields change even though only one of category or path
     * applies to a given type.
     */
    public void onPatternSelected(PatternItem item) {
        if (item.resourceType == -1) {
            Intent patternIntent = new Intent(LockMixPatternActivity.this, LockPatternManagerActivity.class);
            startActivityForResult(patternIntent, 2);
        } else {
            config.setResourceType(item.resourceType);
            config.setLocalCategory(item.category);
            config.setOnlineFilename(item.filePath);

            refreshDemo();
        }
    }

    /**
     * The order matters: the demo loads its images first, and refreshPreview then copies the
     * demo's normal and pressed bitmaps and its scale.
     */
    private void refreshDemo() {
        demo.loadImages(config);
        demo.invalidate();

        refreshPreview();
    }

    private void refreshPreview() {
        preview.setBitmapNormal(demo.getBitmapNormal());
        preview.setBitmapPressed(demo.getBitmapPressed());
        preview.setScale(demo.getScale());
        preview.invalidate();
    }
}
