package com.valrator.lockscreen.locker.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperLoader;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WallpaperOnlinePreviewActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // As on a device: shared pictures and camera photos go to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        LockerUtils.saveScreenMetrics(app);
        // What a grid hands the preview: its wallpapers in the shared list (here Peak, Lake).
        LockerApplication.sWallpaperItems.clear();
        WallpaperLoader loader = new WallpaperLoader(app, "Landscape");
        loader.setCallback(new WallpaperLoader.LoadCallback() {
            @Override
            public void onLoaded(List<WallpaperItem> wallpapers) {
                LockerApplication.sWallpaperItems.addAll(wallpapers);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onEmpty() {
            }
        });
        loader.loadCategory(1);
        server.waitFor(() -> LockerApplication.sWallpaperItems.size() == 2);
    }

    /** The preview as a grid opens it, once the shown wallpaper's picture has arrived. */
    private WallpaperOnlinePreviewActivity openPreview(int position) throws Exception {
        Intent intent = new Intent(app, WallpaperOnlinePreviewActivity.class).putExtra("EXTRA_POSITION", position);
        WallpaperOnlinePreviewActivity preview = Robolectric.buildActivity(WallpaperOnlinePreviewActivity.class, intent)
                .setup().get();
        View page = preview.findViewById(R.id.wallpaper_pager).findViewById(position);
        assertNotNull(page);
        server.waitFor(() -> page.findViewById(R.id.item_progress).getVisibility() == View.GONE);
        return preview;
    }

    @Test
    public void appliedWallpaperIsWrittenWhereTheLockScreenReadsIt() throws Exception {
        WallpaperOnlinePreviewActivity preview = openPreview(1);
        preview.findViewById(R.id.wallpaper_click).performClick();
        server.waitFor(preview::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        String small = WallpaperStorage.getSmallWallpaperPath(app, LockerApplication.sWallpaperItems.get(1).imageUrl);
        assertTrue(new File(small).exists());
        assertEquals(small, new BasedPrefs(app).getString("CURRENT_BACKGROUND_FILE_NAME", ""));
        assertTrue(new File(LockerUtils.getBackgroundPath(app)).length() > 0);
        assertNotNull(ImageCache.getInstance(app).get("KEY_WALLPAPER_BLUR"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_CHANGE_WALLPAPER", sent.get(sent.size() - 1).getAction());
        server.waitFor(() -> server.received("/record/download").size() == 1);
        assertEquals("lake", server.received("/record/download").get(0).params.get("id"));
    }

    @Test
    public void downloadKeepsTheWallpaperAndStays() throws Exception {
        WallpaperOnlinePreviewActivity preview = openPreview(0);
        WallpaperItem peak = LockerApplication.sWallpaperItems.get(0);
        View download = preview.findViewById(R.id.wallpaper_download);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        server.waitFor(() -> download.getVisibility() == View.INVISIBLE);
        assertTrue(peak.checkDownloaded(app));
        assertEquals(app.getString(R.string.wallpaper_download_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        // Not applied: the lock screen's wallpaper file is untouched.
        assertFalse(new File(LockerUtils.getBackgroundPath(app)).exists());
        ArrayList<String> listed = new ArrayList<>();
        WallpaperStorage.collectWallpapers(listed, app);
        assertTrue(listed.contains(WallpaperStorage.getSmallWallpaperPath(app, peak.imageUrl)));
    }

    @Test
    public void shareSendsThePictureToTheChosenApp() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

        WallpaperOnlinePreviewActivity preview = openPreview(0);
        preview.findViewById(R.id.wallpaper_share).performClick();
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.share_layout);
        row.findViewWithTag("com.whatsapp").performClick();

        server.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent shared = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(whatsapp, shared.getComponent());
        assertTrue(new File(LockerUtils.getShareHeaderPath(app)).exists());
    }

    @Test
    public void theTopBarsBackClosesThePreview() throws Exception {
        WallpaperOnlinePreviewActivity preview = openPreview(0);
        TextView back = (TextView) preview.findViewById(R.id.title_tv);
        assertEquals(app.getString(R.string.wallpaper_preview_back), back.getText().toString());
        back.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPositionPastTheListClosesThePreview() {
        Intent intent = new Intent(app, WallpaperOnlinePreviewActivity.class).putExtra("EXTRA_POSITION", 2);
        WallpaperOnlinePreviewActivity preview = Robolectric.buildActivity(WallpaperOnlinePreviewActivity.class, intent)
                .setup().get();
        assertTrue(preview.isFinishing());
    }
}
