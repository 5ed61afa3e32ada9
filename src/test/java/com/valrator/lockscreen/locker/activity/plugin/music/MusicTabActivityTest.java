package com.valrator.lockscreen.locker.activity.plugin.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.service.MusicPlayerService;
import com.valrator.lockscreen.locker.testing.DeviceSongs;
import com.valrator.lockscreen.locker.testing.LauncherApps;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTabActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    private static ListView list(MusicTabActivity screen, Class<? extends ListFragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return ((ListFragment) fragment).getListView();
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static void showTab(MusicTabActivity screen, int page) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapSong(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MusicInfo) list.getAdapter().getItem(i)).title)) {
                PluginsPage.tapCell(list, i, R.id.app_action_layout);
                return;
            }
        }
        throw new AssertionError("no song " + title);
    }

    @Test
    public void builtInPlayerAndEditedPlaylistAreKeptForTheLockScreen() throws Exception {
        DeviceSongs.install("A", "B", "C");
        DeviceSongs.playlist("A", "B");
        // The player's notification opens this screen.
        Intent playCommand = new Intent(context, MusicPlayerService.class).putExtra("status", "play");
        MusicPlayerService player = Robolectric.buildService(MusicPlayerService.class, playCommand).create().startCommand(0, 1).get();
        Intent intent = shadowOf(shadowOf(player).getLastForegroundNotification().contentIntent).getSavedIntent();
        MusicTabActivity screen = Robolectric.buildActivity(MusicTabActivity.class, intent).setup().get();

        // First visit: the built-in player is chosen over other players.
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = modes.getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.local_music_layout).getVisibility());
        ListView playlist = list(screen, PlayListFragment.class);
        ListView songs = list(screen, LocalMusicFragment.class);
        LauncherApps.waitForRows(playlist);
        assertEquals(2, playlist.getAdapter().getCount());

        tapSong(playlist, "B");
        showTab(screen, 1);
        // A, second in the list of all songs, stays in the playlist: a second tap adds nothing.
        tapSong(songs, "A");
        tapSong(songs, "C");
        screen.findViewById(R.id.positive_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(1, new BasedPrefs(context).getInt("MUSIC_PLAYER_CONTROL", 0));
        ArrayList<MusicInfo> saved = new ArrayList<>();
        MusicDatabase.getInstance(context).loadAll(saved, new ArrayList<Long>());
        List<String> titles = new ArrayList<>();
        for (MusicInfo song : saved) {
            titles.add(song.title);
        }
        assertEquals(Arrays.asList("A", "C"), titles);
        assertEquals(0, new AppPrefs(context).getInt("MUSIC_PLAYER_POS", -1));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals("ACTION_CHANGE_MUSIC", sent.get(sent.size() - 1).getAction());
    }
}
