package com.valrator.lockscreen.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;

import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerCallbackTest {

    @Test
    public void otherPlayersStateAndTrackReachTheLockScreenBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        MusicControllerCallback callback = new MusicControllerCallback(app);
        callback.onPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        callback.onMetadataChanged(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.diylocker.music.playorpause", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("playing", false));
        assertEquals("com.diylocker.music.playstatechanged", sent.get(1).getAction());
        assertEquals("Song", sent.get(1).getStringExtra("track"));
        assertEquals(app.getString(R.string.unknow_artist), sent.get(1).getStringExtra("artist"));
    }
}
