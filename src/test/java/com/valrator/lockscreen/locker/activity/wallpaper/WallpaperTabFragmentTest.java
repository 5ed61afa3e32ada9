package com.valrator.lockscreen.locker.activity.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.activity.wallpaper.adapter.LiveWallpaperAdapter;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabFragmentTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    /** The main screen opened on its Wallpaper page, as the tools notification opens it. */
    private static MainActivity openWallpaperPage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("EXTRA_NOTIFICATION", 1).putExtra("EXTRA_NEED_UPDATE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static WallpaperTabFragment tab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallpaperTabFragment) {
                return (WallpaperTabFragment) fragment;
            }
        }
        throw new AssertionError("no Wallpaper page");
    }

    /** The category page's view, once the page has been built. */
    private static View page(WallpaperTabFragment tab, String category) {
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page != null && category.equals(page.getArguments().getString("EXTRA_CATEGORY"))) {
                return page.getView();
            }
        }
        return null;
    }

    private static RecyclerView grid(WallpaperTabFragment tab, String category) {
        View page = page(tab, category);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.rv_online_wallpaper);
    }

    /** How many wallpapers the category page shows. */
    private static int loaded(WallpaperTabFragment tab, String category) {
        RecyclerView grid = grid(tab, category);
        return grid == null ? 0 : ((LiveWallpaperAdapter) grid.getAdapter()).getDataCount();
    }

    /** The category pages asked of the server, as "category page". */
    private List<String> asked() {
        List<String> asked = new ArrayList<>();
        for (StandInServer.Received received : server.received("/wallpaper")) {
            asked.add(received.params.get("category") + " " + received.params.get("page"));
        }
        return asked;
    }

    @Test
    public void categoriesLoadPageByPageAndATapOpensThePreview() throws Exception {
        MainActivity main = openWallpaperPage();
        final WallpaperTabFragment tab = tab(main);
        TabLayout tabs = tab.getView().findViewById(R.id.tab_layout);
        assertEquals(7, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());

        // The page beside the first is built with it: Love has two wallpapers on the server.
        server.waitFor(() -> loaded(tab, "Love") == 2);
        tabs.getTabAt(4).select();
        server.waitFor(() -> loaded(tab, "Landscape") == 2);
        // Both fit on the first page, so the footer asks for the next one, which is empty.
        server.waitFor(() -> asked().containsAll(Arrays.asList("Love 2", "Landscape 2")));
        assertEquals(2, loaded(tab, "Landscape"));
        // The VIP category has no wallpapers on the server: its page shows the error view.
        assertEquals(View.VISIBLE, page(tab, "VIP").findViewById(R.id.network_error).getVisibility());

        grid(tab, "Landscape").getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(64, started.requestCode);
        assertEquals(WallpaperOnlinePreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("EXTRA_POSITION", -1));
        assertEquals("Lake", LockerApplication.sWallpaperItems.get(1).title);

        // The page's item on the main screen's toolbar opens the local wallpapers.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_edit, 0);
        assertEquals(WallpaperLocalActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRememberedCategoryIsOpenedOnce() throws Exception {
        // What the configuration update stores when it brings a new wallpaper category.
        SharedPrefStore store = SharedPrefStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString("LATEST_WALLPAPER_CATEGORY", "Landscape");
        MainActivity main = openWallpaperPage();
        TabLayout tabs = tab(main).getView().findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getSelectedTabPosition());
        assertEquals("VIP", store.getString("LATEST_WALLPAPER_CATEGORY"));
    }
}
