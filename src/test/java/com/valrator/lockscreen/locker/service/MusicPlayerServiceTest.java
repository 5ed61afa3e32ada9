package com.valrator.lockscreen.locker.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.valrator.lockscreen.locker.activity.plugin.music.MusicTabActivity;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.DeviceSongs;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowMediaPlayer player;

    @Before
    public void playlistOfThreeSongs() {
        Singletons.reset();
        DeviceSongs.install("A", "B", "C");
        DeviceSongs.playlist("A", "B", "C");
        ShadowMediaPlayer.setCreateListener((MediaPlayer created, ShadowMediaPlayer shadow) -> player = shadow);
    }

    /** Started as the lock screen's music buttons start it. */
    private ServiceController<MusicPlayerService> command(String status) {
        Intent intent = new Intent(context, MusicPlayerService.class).putExtra("status", status);
        return Robolectric.buildService(MusicPlayerService.class, intent).create().startCommand(0, 1);
    }

    /** The track the lock screen was last told about. */
    private String shownTrack() {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.diylocker.music.playstatechanged".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("track");
            }
        }
        return null;
    }

    private DataSource playing() {
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player.getDataSource();
    }

    private static DataSource song(String title) {
        return DataSource.toDataSource(DeviceSongs.path(title));
    }

    private void songEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceSongs.LENGTH_MS + 1));
    }

    /** The mode button of the player's notification; presses closer than 800 ms are ignored. */
    private void pressModeButton() throws InterruptedException {
        Thread.sleep(850);
        context.sendBroadcast(new Intent("con").putExtra("MUSIC_FLAG", 4));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachModePicksTheSongThatFollowsAndTheModeOutlivesTheService() throws Exception {
        ServiceController<MusicPlayerService> service = command("play");
        assertEquals(song("A"), playing());

        // In order (the default mode): the next song.
        songEnds();
        assertEquals(song("B"), playing());
        assertEquals("B", shownTrack());
        assertEquals(1, new AppPrefs(context).getInt("MUSIC_PLAYER_POS", 0));

        // Repeat one: the same song again.
        pressModeButton();
        songEnds();
        assertEquals(song("B"), playing());

        // Shuffle: any song of the list, each of them in time.
        pressModeButton();
        Set<String> shuffled = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            songEnds();
            shuffled.add(shownTrack());
        }
        assertEquals(new HashSet<>(Arrays.asList("A", "B", "C")), shuffled);

        service.destroy();
        Singletons.reset();
        assertEquals(3, LockerSettings.getInstance(context).musicControl);
    }

    @Test
    public void lockScreenButtonsStepThroughTheListAndTheNotificationOpensThePlaylist() {
        ServiceController<MusicPlayerService> service = command("play");
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MusicTabActivity.class.getName(), open.getComponent().getClassName());

        // Previous stays on the first song; next wraps from the last to the first.
        String[] expected = {"A", "B", "C", "A"};
        String[] commands = {"prev", "next", "next", "next"};
        for (int i = 0; i < commands.length; i++) {
            service.withIntent(new Intent(context, MusicPlayerService.class).putExtra("status", commands[i]))
                    .startCommand(0, i + 2);
            assertEquals(song(expected[i]), playing());
            assertEquals(expected[i], shownTrack());
        }
        service.withIntent(new Intent(context, MusicPlayerService.class).putExtra("status", "stop")).startCommand(0, 9);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }
}
