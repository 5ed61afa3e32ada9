package com.valrator.lockscreen.locker.activity.lockstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.vending.billing.PlayStoreBilling;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.activity.theme.LockNumberStyleThemeActivity;
import com.valrator.lockscreen.locker.activity.theme.LockPatternThemeActivity;
import com.valrator.lockscreen.locker.custom.CropOnLinePictureActivity;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.testing.DeviceStandIn;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.theme.activity.ThemeInfoActivity;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.lockstyle.LockStyleOnlineShapeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class OnlineStyleFragmentTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Styles tab of a started main screen, once the first page of themes is shown. */
    private RecyclerView stylesTab(MainActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_main_screen_style_online);
        server.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The pages of the theme list asked for, in order. */
    private List<String> pagesAsked() {
        List<String> pages = new ArrayList<>();
        for (StandInServer.Received request : server.received("/contents/lockmtr")) {
            pages.add(request.params.get("page"));
        }
        return pages;
    }

    /** Taps a grid cell, outside the 400 ms in which the adapters drop a second tap. */
    private static void tap(View cell) {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        cell.performClick();
        idle();
    }

    @Test
    public void theStylesTabShowsTheOnlineThemesInAThreeColumnGridPagesToTheEndAndRefreshes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = stylesTab(main);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();

        // The locker-off notice and the VIP card take whole rows, the 4 themes one cell each,
        // then the load-more footer.
        assertEquals(3, grid.getSpanCount());
        assertEquals(7, adapter.getItemCount());
        int[] types = {3, 0, 1, 1, 1, 1, 2};
        int[] spans = {3, 3, 1, 1, 1, 1, 3};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
            assertEquals(spans[i], grid.getSpanSizeLookup().getSpanSize(i));
        }
        assertEquals("[1]", pagesAsked().toString());

        // Scrolling to the footer asks for page 2; the server has no more, so the footer goes.
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        server.waitFor(() -> pagesAsked().contains("2") && adapter.getItemCount() == 6);

        // Pull to refresh: page 1 again, in place of the list shown, with its footer back.
        OnlineStyleFragment tab = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof OnlineStyleFragment) {
                tab = (OnlineStyleFragment) page;
            }
        }
        tab.onRefresh();
        server.waitFor(() -> Collections.frequency(pagesAsked(), "1") == 2 && adapter.getItemCount() == 7);
        assertEquals(2, adapter.getItemViewType(6));
    }

    @Test
    public void aDownloadedThemeIsFilledWithAPhotoAndAppliedAsTheMainScreenThroughItsThemeScreen() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        RecyclerView list = stylesTab(main);
        DeviceStandIn.installDownloadManager(main);

        // Aurora and Ember each open their page, whose button queues the theme's zip.
        for (int position : new int[]{2, 3}) {
            tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fl_main_screen_style_item));
            Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(ThemeInfoActivity.class.getName(), page.getComponent().getClassName());

            mainScreen.pause().stop();
            ThemeInfoActivity info = Robolectric.buildActivity(ThemeInfoActivity.class, page).setup().get();
            info.findViewById(R.id.theme_get).performClick();
            assertTrue(info.isFinishing());
            mainScreen.restart().resume();
        }
        // The downloads complete while the tab is shown: both themes are unzipped and saved.
        DeviceStandIn.completeDownloads(main);
        idle();
        List<StyleItem> saved = new ThemeDao(main).getAll();
        assertEquals(2, saved.size());

        // The local styles (menu "edit") list Slide, My Name, Puzzle, then the two themes.
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        ShadowActivity.IntentForResult local = shadowOf(main).getNextStartedActivityForResult();
        LocalMainScreenStyleActivity styles = Robolectric.buildActivity(LocalMainScreenStyleActivity.class,
                local.intent).setup().get();
        GridView grid = (GridView) styles.findViewById(R.id.gv_main_screen_style_local);
        assertEquals(5, grid.getAdapter().getCount());

        Class<?>[] themeScreens = {LockPatternThemeActivity.class, LockNumberStyleThemeActivity.class};
        for (int i = 0; i < 2; i++) {
            StyleItem theme = saved.get(i);
            assertTrue(new File(LockerUtils.getConfPath(theme.filePath)).exists());
            tap(grid.getAdapter().getView(3 + i, null, grid).findViewById(R.id.fl_main_screen_style_item));
            ShadowActivity.IntentForResult open = shadowOf(styles).getNextStartedActivityForResult();
            assertEquals(theme.filePath, open.intent.getStringExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME"));
            LockOnlineStyleActivity editor = Robolectric.buildActivity(LockOnlineStyleActivity.class,
                    open.intent).setup().get();

            // Tapping the theme's photo slot asks the gallery, then crops the photo into the slot.
            LockStyleOnlineShapeView slots = (LockStyleOnlineShapeView) editor.findViewById(R.id.view_style_online);
            float x = slots.getWidth() / 2f, y = slots.getHeight() * 1250f / 1920f;
            slots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            slots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            DeviceStandIn.pick(editor, DeviceStandIn.photo(editor, "face" + i, 0xFF3366CC, 400, 400));
            ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(CropOnLinePictureActivity.class.getName(), crop.intent.getComponent().getClassName());
            File slotPicture = new File(crop.intent.getStringExtra("EXTRA_FILE_NAME"));
            CropOnLinePictureActivity cropper = Robolectric.buildActivity(CropOnLinePictureActivity.class,
                    crop.intent).setup().get();
            ImageView shown = (ImageView) cropper.findViewById(R.id.image);
            server.waitFor(() -> shown.getDrawable() != null);
            cropper.findViewById(R.id.button_save).performClick();
            server.waitFor(cropper::isFinishing);
            shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
            // The slot's picture is now the photo, cropped to the slot's size.
            assertEquals(crop.intent.getIntExtra("EXTRA_IMAGE_SIZE", 0),
                    BitmapFactory.decodeFile(slotPicture.getPath()).getWidth());

            // Apply: the composed picture becomes the main screen, and the theme's lock style
            // opens its theme screen.
            editor.findViewById(R.id.btn_style_apply).performClick();
            server.waitFor(editor::isFinishing);
            assertEquals(4, SharedPrefStore.getInstance(main).getInt("MAIN_SCREEN_STYLE"));
            assertTrue(new File(LockerUtils.getOnlineStylePath(main)).exists());

            Intent themeScreen = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(themeScreens[i].getName(), themeScreen.getComponent().getClassName());
            assertEquals(1, new ThemeDao(main).getAll().get(i).styleSelected);
            assertEquals(0, new ThemeDao(main).getAll().get(1 - i).styleSelected);
        }
    }

    @Test
    public void vipStaysLockedWithTheUnpaidStoreAndOpensOnlyWhenTheStoreReportsItBought() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = stylesTab(main);

        // The VIP card stays; tapping it cannot reach the buy page, the store being unavailable.
        assertEquals(0, list.getAdapter().getItemViewType(1));
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(new VipPrefs(main).isVipUser());

        // Once the store reports VIP bought, the next Styles tab makes the user VIP: no VIP card.
        PlayStoreBilling.markBought("locker_vip", "$2.99");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView vipList = stylesTab(again);
            assertTrue(new VipPrefs(main).isVipUser());
            assertEquals(6, vipList.getAdapter().getItemCount());
            assertEquals(1, vipList.getAdapter().getItemViewType(1));
        } finally {
            PlayStoreBilling.reset();
        }
    }
}
