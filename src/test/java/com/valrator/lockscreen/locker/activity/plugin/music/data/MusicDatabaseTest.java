package com.valrator.lockscreen.locker.activity.plugin.music.data;

import com.valrator.lockscreen.locker.testing.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void playlistIsReadBackInOrderAndByPlayPosition() {
        MusicDatabase db = MusicDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAll();
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MusicInfo song = new MusicInfo();
            song.musicId = 40 + i;
            song.title = "Song " + i;
            song.path = "/sdcard/Music/song" + i + ".mp3";
            song.albumId = 7;
            rows.add(db.toContentValues(song));
        }
        assertEquals(2, db.insertAll(rows));

        ArrayList<MusicInfo> playlist = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();
        db.loadAll(playlist, ids);
        assertEquals(Arrays.asList(40L, 41L), ids);
        assertEquals("/sdcard/Music/song1.mp3", playlist.get(1).path);
        // The lock screen shows the song at the saved play position.
        assertEquals("Song 1", db.loadAt(1).title);
        assertNull(db.loadAt(2));

        ArrayList<Long> chosen = new ArrayList<>();
        db.loadMusicIds(chosen);
        assertEquals(ids, chosen);
    }
}
