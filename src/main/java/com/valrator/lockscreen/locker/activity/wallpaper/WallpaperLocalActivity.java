/*
 * Shows local wallpapers in a three-column grid and lets the user add one from the camera or
 * gallery through a crop screen, preview one, delete them, and apply the selection. The selection
 * is held in the shared LockerSettings fields currentBackgroundIndex and
 * currentBackgroundFileName; loadWallpapers and selectWallpaper clamp the index to the list, and
 * applyCurrentWallpaper persists both fields. Crop results, preview choices, download broadcasts
 * and a NEW_WALLPAPER_FILE handoff in onResume all reload the list through loadWallpapers.
 * applyCurrentWallpaper then decodes the chosen image on a background thread, blurs it and sends
 * two broadcasts. Back and home apply the selection and then finish.
 */
package com.valrator.lockscreen.locker.activity.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.wallpaper.adapter.LocalWallpaperAdapter;
import com.valrator.lockscreen.locker.activity.wallpaper.crop.CropHelper;
import com.valrator.lockscreen.locker.custom.CropBackgroundActivity;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperLocalActivity extends BaseLockActivity2 implements View.OnClickListener, LocalWallpaperAdapter.LocalWallpaperListener {

    private static final String TAG = WallpaperLocalActivity.class.getSimpleName();

    /**
     * Hidden when the grid scrolls down and shown again when it scrolls up.
     */
    private FloatingActionsMenu fabMenu;
    private RecyclerView recyclerView;
    private LocalWallpaperAdapter adapter;

    /**
     * Shared selection state. Index 0 is decoded from the app's assets, and any index of 1 or more
     * is loaded from LockerUtils.getBackgroundPath.
     */
    private LockerSettings wallpaperState;
    private AppPrefs prefs;
    /**
     * Persists CURRENT_BACKGROUND_INDEX and CURRENT_BACKGROUND_FILE_NAME, while prefs carries the
     * one-shot NEW_WALLPAPER_FILE value.
     */
    private BasedPrefs wallpaperPrefs;

    private DownloadReceiver downloadReceiver;

    private MenuItem editMenuItem;
    /**
     * Toggled from the menu and mirrored into the adapter's delete mode and the menu icon.
     */
    private boolean editMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_local);

        downloadReceiver = new DownloadReceiver();
        // Registered here and unregistered in onDestroy, so downloads are applied for the whole
        // life of the activity.
        registerDownloadReceiver();

        wallpaperState = LockerSettings.getInstance(LockerApplication.getInstance());
        prefs = new AppPrefs(LockerApplication.getInstance());
        wallpaperPrefs = new BasedPrefs(LockerApplication.getInstance());

        // Must run after the settings objects above exist, because initViews ends by calling
        // loadWallpapers, which reads them.
        initViews();
    }

    private void initViews() {
        fabMenu = (FloatingActionsMenu) findViewById(R.id.float_menu_add);
        findViewById(R.id.select_camera).setOnClickListener(this);
        findViewById(R.id.select_photo).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_wallpaper_local);
        recyclerView.setHasFixedSize(true);

        adapter = new LocalWallpaperAdapter(this);
        adapter.setListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls of 4 pixels or less are ignored. For example, dy = 3 changes nothing, dy
                // = 10 hides the menu and dy = -10 shows it.
                if (Math.abs(dy) > 4) {
                    if (dy > 0) {
                        fabMenu.setVisibility(View.GONE);
                    } else {
                        fabMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Reselects the last saved file name; an empty name falls back to the clamped stored
        // index.
        loadWallpapers(wallpaperPrefs.getString("CURRENT_BACKGROUND_FILE_NAME", ""));
    }

    /*--------------------------------------------------------
    /* Actionbar menus
    /*--------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallpaper, menu);
        // Stays null until the menu exists, which is why hideEditItem and showEditItem check it.
        editMenuItem = menu.findItem(R.id.menu_edit);
        refreshEditItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                editMode = !editMode;
                showEditItem(editMode);
                adapter.setDeleteMode(editMode);
                break;
            case android.R.id.home:
                // Home applies the selection and finishes once the background decode is done.
                applyCurrentWallpaper(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and applies with finish; other keys go to the
        // superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                applyCurrentWallpaper(true);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /*--------------------------------------------------------
    /* Activity Events
    /*--------------------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and any exception is logged instead of escaping.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 9162) {
                    // The picked image is cropped into a cache file named cropped.
                    Uri uri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    CropHelper.from(data.getData(), uri)
                            .configure().start(this);
                } else if (requestCode == 16 && data != null) {
                    // Reuses the incoming intent, keeping its data, but retargets it to the crop
                    // screen; that result comes back as request 32.
                    data.setClass(this, CropBackgroundActivity.class);
                    data.putExtra("EXTRA_IMAGE_FROM", "EXTRA_IMAGE_FROM_GALLERY");
                    startActivityForResult(data, 32);
                } else if (requestCode == 17) {
                    // The camera already wrote to the path given in openCamera, so the crop screen
                    // only needs the source marker.
                    Intent i = new Intent();
                    i.setClass(this, CropBackgroundActivity.class);
                    i.putExtra("EXTRA_IMAGE_FROM", "EXTRA_IMAGE_FROM_CAMERA");
                    startActivityForResult(i, 32);
                } else if (requestCode == 32 && data != null) {
                    // cropped image result
                    applyWallpaperFile(data.getStringExtra("final_path"), false);
                } else if (requestCode == 48 && data != null) {
                    ToastUtils.showToast(this, R.string.set_wallpaper);

                    // A missing position becomes -1, which selectWallpaper clamps to 0.
                    int position = data.getIntExtra("position", -1);
                    selectWallpaper(position);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to handle activity result " + requestCode, e);
            }
        }
    }

    private void selectWallpaper(int position) {
        int previous = wallpaperState.currentBackgroundIndex;
        // Choosing the wallpaper that is already selected does nothing, not even an apply.
        if (previous != position) {
            int count = adapter.getItemCount();
            int index;
            // Clamps to the list. For example, with 5 items, position 7 gives 4 and -1 gives 0.
            if (position <= 0) {
                index = 0;
            } else if (position >= count) {
                index = count - 1;
            } else {
                index = position;
            }
            wallpaperState.currentBackgroundIndex = index;
            wallpaperState.currentBackgroundFileName = adapter.getPaths().get(index);

            adapter.setSelectedPosition(index);
            // Both rows are refreshed so the old one loses its selection mark and the new one
            // gains it.
            adapter.notifyItemChanged(previous);
            adapter.notifyItemChanged(index);

            // Applies without finishing, so the user stays on the list.
            applyCurrentWallpaper(false);
            refreshEditItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String newPath = prefs.getString("NEW_WALLPAPER_FILE", "");
        if (!TextUtils.isEmpty(newPath)) {
            // Cleared before reloading so the handoff is processed only once.
            prefs.putString("NEW_WALLPAPER_FILE", "");
            loadWallpapers(newPath);

            // Persists the index that loadWallpapers found for the new file.
            wallpaperPrefs.putInt("CURRENT_BACKGROUND_INDEX", wallpaperState.currentBackgroundIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops Glide's in-memory image cache, here and in onLowMemory.
        Glide.get(this).clearMemory();
        unregisterDownloadReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Glide.get(this).clearMemory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_camera:
                openCamera();
                fabMenu.collapse();
                break;

            case R.id.select_photo:
                CropHelper.pickImage(this);
                fabMenu.collapse();
                break;
        }
    }

    /*--------------------------------------------------------
    /* LocalWallpaper Adapter Events
    /*--------------------------------------------------------*/

    @Override
    public void onItemSelect(int position) {
        Intent intent = new Intent(this, WallpaperLocalPreviewActivity.class);
        intent.putExtra("position", position);

        startActivityForResult(intent, 48);
    }

    @Override
    public void onItemDelete(int position, String item) {
        (new File(item)).delete();
        (new File(WallpaperStorage.resolveLocalPath(this, item))).delete();

        // Keeps the index on the same wallpaper. For example, with current index 3, deleting
        // position 1 makes it 2.
        if (position < wallpaperState.currentBackgroundIndex) {
            wallpaperState.currentBackgroundIndex -= 1;
        }
        adapter.setSelectedPosition(wallpaperState.currentBackgroundIndex);
        adapter.removeAt(position);

        // The edit item is hidden once hasMultipleWallpapers reports nothing deletable.
        if (!hasMultipleWallpapers()) {
            hideEditItem();
        }
        // The add menu is shown again while fewer than 7 items remain.
        if (adapter.getItemCount() < 7) {
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    /*--------------------------------------------------------
    /* Methods
    /*--------------------------------------------------------*/

    public void hideEditItem() {
        if (editMenuItem != null) {
            editMenuItem.setVisible(false);
        }
    }

    private void showEditItem(boolean editing) {
        if (editMenuItem != null) {
            editMenuItem.setVisible(true);

            // The icon and title switch between an edit action and an OK action.
            if (!editing) {
                editMenuItem.setIcon(R.drawable.background_edit);
                editMenuItem.setTitle(R.string.edit_select);
            } else {
                editMenuItem.setIcon(R.drawable.background_ok);
                editMenuItem.setTitle(R.string.btn_ok);
            }
        }
    }

    /*---------------------------------------------------
     * call camera
     *---------------------------------------------------*/

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String chooserPath = LockerUtils.getCameraImagePath();
            // With no path available, the camera is not opened and nothing is shown.
            if (TextUtils.isEmpty(chooserPath)) {
                return;
            }

            // The camera writes the full image to this file; the result arrives as request 17.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(chooserPath)));
            startActivityForResult(intent, 17);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open camera", e);
        }
    }

    /*--------------------------------------------------------
    /* Download Broadcast Receiver
    /*--------------------------------------------------------*/

    private void registerDownloadReceiver() {
        if (downloadReceiver != null) {
            downloadReceiver.register();
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            downloadReceiver.unregister();
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {
        /**
         * Makes repeated register or unregister calls no-ops, so unregisterReceiver runs only for
         * a registered receiver.
         */
        boolean registered = false;

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter("WALLPAPER_DOWNLOAD_RECEIVE");
                registerReceiver(this, intentFilter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String filePath = intent.getStringExtra("DOWNLOAD_FILENAME");
            // The downloaded file becomes the selection and is applied without finishing.
            applyWallpaperFile(filePath, false);
        }
    }


    /*--------------------------------------------------------
    /* Shared Logic
    /*-------------------------------------------------------*/

    private void applyWallpaperFile(String path, boolean finish) {
        loadWallpapers(path);
        applyCurrentWallpaper(finish);
    }

    public void loadWallpapers(String selectedPath) {
        // The old size is taken before clearing so the removal notice covers every old row; the
        // list is then refilled from WallpaperStorage.
        int count = adapter.getItemCount();
        adapter.getPaths().clear();
        adapter.notifyItemRangeRemoved(0, count);

        WallpaperStorage.collectWallpapers(adapter.getPaths(), this);

        int index = wallpaperState.currentBackgroundIndex;
        int max = adapter.getItemCount();
        // For example, a stored index of 9 with 6 items becomes 5, and a negative one becomes 0.
        if (index <= 0) {
            index = 0;
        } else if (index >= max) {
            index = max - 1;
        }
        wallpaperState.currentBackgroundIndex = index;

        // A given path wins. If it is not found in the list, the clamped index stays but the file
        // name is still set to that path.
        if (!TextUtils.isEmpty(selectedPath)) {
            wallpaperState.currentBackgroundFileName = selectedPath;

            index = 0;
            for (String path : adapter.getPaths()) {
                if (selectedPath.equals(path)) {
                    wallpaperState.currentBackgroundIndex = index;
                    break;
                }
                index++;
            }
        } else {
            // With no path, the file name follows the clamped index.
            wallpaperState.currentBackgroundFileName = adapter.getPaths().get(wallpaperState.currentBackgroundIndex);
        }

        adapter.setSelectedPosition(wallpaperState.currentBackgroundIndex);
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
        refreshEditItem();
    }

    private void refreshEditItem() {
        if (hasMultipleWallpapers()) {
            showEditItem(editMode);
        } else {
            hideEditItem();
        }
    }

    private boolean hasMultipleWallpapers() {
        // Counts entries other than the first and other than a selected one at index 1 or more.
        // For example, 3 items with index 2 give 3-1-1 = 1 (true), and 2 items with index 1 give 0
        // (false).
        int wallpaperCount = adapter.getItemCount() - 1;
        if (wallpaperState.currentBackgroundIndex >= 1) {
            wallpaperCount -= 1;
        }
        return wallpaperCount > 0;
    }

    private void applyCurrentWallpaper(final boolean finish) {
        // Saved before decoding, so the choice persists even if the decode fails.
        wallpaperPrefs.putInt("CURRENT_BACKGROUND_INDEX", wallpaperState.currentBackgroundIndex);
        wallpaperPrefs.putString("CURRENT_BACKGROUND_FILE_NAME", wallpaperState.currentBackgroundFileName);

        final int index = wallpaperState.currentBackgroundIndex;
        // The background thread works on a copy, so later changes to the adapter's list don't
        // affect it.
        final List<String> paths = new ArrayList<String>(adapter.getPaths());

        (new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap wallpaper = null;
                try {
                    if (index >= 1) {
                        // Decoded from the background file at screen size.
                        wallpaper = ImageCache.decodeBitmap(null,
                                LockerUtils.getBackgroundPath(LockerApplication.getInstance()),
                                ScreenSize.getInstance().width,
                                ScreenSize.getInstance().height);
                    } else {
                        // built-in wallpapers are asset paths; strip the prefix to get the asset name
                        String name = paths.get(index).substring(22);
                        InputStream in = LockerApplication.getInstance().getAssets().open(name);
                        try {
                            wallpaper = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                    // The bitmap is blurred first, then both wallpaper broadcasts are sent.
                    LockerUtils.applyBackgroundBlur(WallpaperLocalActivity.this, wallpaper);

                    LockerUtils.broadcastWallpaperTypeZero(WallpaperLocalActivity.this);
                    LockerUtils.broadcastWallpaperTypeTwo(WallpaperLocalActivity.this);
                } catch (Exception e) {
                    // Silent exception
                } catch (OutOfMemoryError e) {
                    // Silent exception
                } finally {
                    // The decoded bitmap is recycled once applyBackgroundBlur returns and is not
                    // kept.
                    if (wallpaper != null && !wallpaper.isRecycled()) {
                        wallpaper.recycle();
                    }

                    // Because this is in finally, the activity finishes from the background thread
                    // even when decoding failed.
                    if (finish) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        })).start();
    }
}
