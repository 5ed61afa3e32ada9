package com.valrator.lockscreen.locker.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * The songs on the test device: the media store's audio table (what MusicUtils queries) and, for
 * each file, a one-minute track the MediaPlayer can play.
 */
public class DeviceSongs extends ContentProvider {

    public static final int LENGTH_MS = 60000;
    private static final ArrayList<Object[]> rows = new ArrayList<>();

    /** Songs "A", "B", ... of four minutes each, at /sdcard/Music/<title>.mp3, ids 101, 102, ... */
    public static void install(String... titles) {
        rows.clear();
        for (int i = 0; i < titles.length; i++) {
            String path = path(titles[i]);
            rows.add(new Object[]{101L + i, titles[i], "Artist " + titles[i], titles[i] + ".mp3", 240000L, path, 1, 7L});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        }
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
    }

    public static String path(String title) {
        return "/sdcard/Music/" + title + ".mp3";
    }

    /** Stores the songs as the playlist, as the splash screen does on the first start. */
    public static void playlist(String... titles) {
        MusicDatabase database = MusicDatabase.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<ContentValues> values = new ArrayList<>();
        for (String title : titles) {
            MusicInfo song = new MusicInfo();
            song.musicId = 101 + title.charAt(0) - 'A';
            song.title = title;
            song.artist = "Artist " + title;
            song.path = path(title);
            values.add(database.toContentValues(song));
        }
        database.insertAll(values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
