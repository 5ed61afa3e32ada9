/*
 * Reads audio from the device media store and produces album-art bitmaps sized for the lock
 * screen. The song loaders query the external audio table sorted by title key and copy rows
 * flagged as music into a list the caller supplies. Album art flows from getAlbumArtCached, which
 * consults ImageCache keyed by album id, to loadAlbumArt, which decodes the media-store album-art
 * entry, downsamples and scales it, then recompresses it as JPEG. A single static
 * BitmapFactory.Options object is shared by every decode and reconfigured on each call, and a
 * static list holds music player package names for other code to read.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.utils.image.ImageCache;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {
    /**
     * Set once in the static block to RGB_565 without dithering; loadAlbumArt then changes
     * inJustDecodeBounds and inSampleSize on it per call, so its state between calls is whatever
     * the last decode left.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Base content URI for album art; appending an album id addresses that album's image.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Filled only by the static initializer below; as a public mutable list, other code can read
     * or change it.
     */
    public static final List<String> musicPlayerPackages = new ArrayList<String>();

    static {
        musicPlayerPackages.add("com.pandora.android");
        musicPlayerPackages.add("tunein.player");
        musicPlayerPackages.add("com.spotify.music");
        musicPlayerPackages.add("com.amazon.mp3");
        musicPlayerPackages.add("com.soundcloud.android");
        musicPlayerPackages.add("com.clearchannel.iheartradio.controller");
        musicPlayerPackages.add("com.jrtstudio.music");
        musicPlayerPackages.add("com.musixmatch.android.lyrify");
        musicPlayerPackages.add("com.rhapsody");
        musicPlayerPackages.add("media.music.musicplayer");
        musicPlayerPackages.add("com.doubleTwist.androidPlayer");
        musicPlayerPackages.add("com.slacker.radio");
        musicPlayerPackages.add("com.studiosol.palcomp3");
        musicPlayerPackages.add("com.saavn.android");
        musicPlayerPackages.add("com.jrtstudio.AnotherMusicPlayer");
        musicPlayerPackages.add("com.sony.snei.mu.phone");
        musicPlayerPackages.add("com.tbig.playerprotrial");
        musicPlayerPackages.add("com.nhn.android.music");
        musicPlayerPackages.add("com.forshared.music");
        musicPlayerPackages.add("com.tbig.playerprotrial");
        musicPlayerPackages.add("com.maxmpz.audioplayer");
        musicPlayerPackages.add("com.guvera.android");
        musicPlayerPackages.add("com.mixzing.basic");
        musicPlayerPackages.add("com.kugou.android");
        musicPlayerPackages.add("com.jangomobile.android");
        musicPlayerPackages.add("cn.kuwo.player");
        musicPlayerPackages.add("com.gaana");
        musicPlayerPackages.add("com.n7mobile.nplayer");
        musicPlayerPackages.add("cn.kuwo.player");
        musicPlayerPackages.add("uk.co.sevendigital.android");
        musicPlayerPackages.add("com.mrgreensoft.nrg.player");
        musicPlayerPackages.add("jp.recochoku.android.store");
        musicPlayerPackages.add("ht.nct");
        musicPlayerPackages.add("com.tencent.qqmusic");
        musicPlayerPackages.add("com.rdio.android.ui");
        musicPlayerPackages.add("my.googlemusic.play");
        musicPlayerPackages.add("com.android.DroidLiveLite");
        musicPlayerPackages.add("com.bubblesoft.android.bubbleupnp");
        musicPlayerPackages.add("com.runtastic.android.music");
        musicPlayerPackages.add("au.com.pickup.pmm");
        musicPlayerPackages.add("cn.kuwo.kwmusichd");
        musicPlayerPackages.add("com.e8tracks");
        musicPlayerPackages.add("com.stitcher.app");
        musicPlayerPackages.add("com.jetappfactory.jetaudioplus");
        musicPlayerPackages.add("com.ting.mp3.android");
        musicPlayerPackages.add("com.netease.cloudmusic");
        musicPlayerPackages.add("com.sds.android.ttpod");
        musicPlayerPackages.add("com.sec.android.app.music");
        musicPlayerPackages.add("com.google.android.music");
        musicPlayerPackages.add("com.android.music");
        musicPlayerPackages.add("com.sonyericsson.music");
        musicPlayerPackages.add("com.lge.music");
        musicPlayerPackages.add("com.htc.music");
        musicPlayerPackages.add("com.asus.music");
        musicPlayerPackages.add("com.miui.player");
        musicPlayerPackages.add("com.nubia.music.preset");
        musicPlayerPackages.add("com.music.player.mp3player.white");
        musicPlayerPackages.add("com.musicapp.android");
        musicPlayerPackages.add("com.jetappfactory.jetaudio");
        musicPlayerPackages.add("com.neutroncode.mp");
        musicPlayerPackages.add("mobi.beyondpod");
        musicPlayerPackages.add("com.bambuna.podcastaddict");
        musicPlayerPackages.add("com.beatsmusic.android.client");
        musicPlayerPackages.add("com.simplecity.amp_pro");
        musicPlayerPackages.add("another.music.player");
        musicPlayerPackages.add("com.zing.mp3");
        musicPlayerPackages.add("com.frostwire.android");
        musicPlayerPackages.add("com.bsbportal.music");
        musicPlayerPackages.add("com.mjc.mediaplayer");
        musicPlayerPackages.add("com.eliferun.music");
        musicPlayerPackages.add("com.mxtech.videoplayer.pro");
        musicPlayerPackages.add("com.tbig.playerpro");
        musicPlayerPackages.add("com.lava.music");
        musicPlayerPackages.add("com.team48dreams.player");
        musicPlayerPackages.add("de.zorillasoft.musicfolderplayer");
        musicPlayerPackages.add("com.appgeneration.itunerfree");
        musicPlayerPackages.add("com.mxtech.videoplayer.ad");
        musicPlayerPackages.add("com.vkontakte.android");
        musicPlayerPackages.add("com.perm.kate_new_2");
        musicPlayerPackages.add("com.iloen.melon");
        musicPlayerPackages.add("com.ezhoop.music");
        musicPlayerPackages.add("deezer.android.app");

        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving memory for
        // album art, which needs no alpha.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
    }

    /**
     * Returns the cached bitmap for the album if there is one; otherwise decodes one at
     * defaultArtwork's width and height and falls back to defaultArtwork when decoding yields
     * null. defaultArtwork must be non-null because its size is read on a miss. A null context
     * gives null.
     */
    public static Bitmap getAlbumArtCached(Context context, long albumId, Bitmap defaultArtwork) {
        Bitmap bitmap = ImageCache.getInstance(context).get(String.valueOf(albumId));
        if (context == null) {
            bitmap = null;
        } else if (bitmap == null) {
            Bitmap loadedBitmap = loadAlbumArt(context, albumId, defaultArtwork.getWidth(), defaultArtwork.getHeight());
            bitmap = defaultArtwork;
            if (loadedBitmap != null) {
                // The cache is read again before storing, so a bitmap put under the same key while
                // decoding ran is kept and returned instead of being replaced.
                Bitmap cachedBitmap = ImageCache.getInstance(context).get(String.valueOf(albumId));
                if (cachedBitmap == null) {
                    ImageCache.getInstance(context).put(String.valueOf(albumId), loadedBitmap);
                    bitmap = loadedBitmap;
                } else {
                    bitmap = cachedBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * The target size is lg_w - 1 by lg_h pixels. Returns null on any exception or
     * OutOfMemoryError, for example when the album has no art and opening the descriptor fails.
     */
    public static Bitmap loadAlbumArt(Context context, long albumid, int lg_w, int lg_h) {
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            Bitmap bm = null;
            ByteArrayOutputStream out = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
                // sample size can be chosen before the real decode.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, decodeOptions);

                // w and h hold the size the decode would have after one more doubling of
                // sampleSize, so halving continues only while that result stays above the target
                // in both dimensions. Example: 1000x1000 source, lg_w 301, lg_h 300: w = h = 500
                // exceed 300, so sampleSize becomes 2 and w = h = 250 ends the loop; the decode is
                // 500x500.
                int w = decodeOptions.outWidth >> 1;
                int h = decodeOptions.outHeight >> 1;

                int sampleSize = 1;

                while (w > lg_w - 1 && h > lg_h) {
                    w = w >> 1;
                    h = h >> 1;
                    sampleSize = sampleSize << 1;
                }

                // The second pass decodes pixels at 1/sampleSize of each dimension;
                // inJustDecodeBounds must be reset or no bitmap is returned.
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, decodeOptions);

                // outWidth and outHeight now describe the sampled decode, and any mismatch with
                // the target triggers exact scaling; a decode already at the target is returned
                // unchanged.
                if (bm != null && (decodeOptions.outWidth != lg_w - 1 || decodeOptions.outHeight != lg_h)) {
                    Bitmap b2 = Bitmap.createScaledBitmap(bm, lg_w - 1, lg_h, true);
                    // createScaledBitmap can return the same instance when no scaling is needed,
                    // so the source is recycled only when a new bitmap was made.
                    if (b2 != bm) {
                        bm.recycle();
                    }
                    out = new ByteArrayOutputStream();
                    int quality = 100;
                    b2.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    // Lowers JPEG quality in steps of 10 (100, 90, 80 and so on) until the
                    // encoding fits in 40 KB or quality reaches 10, so there are at most nine
                    // re-encodes. The returned bitmap is decoded from these bytes and carries
                    // their compression artifacts.
                    while (out.toByteArray().length > 40 * 1024 && quality > 10) {
                        out.reset();
                        quality -= 10;
                        b2.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    }
                    byte[] bytes = out.toByteArray();
                    bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            } finally {
                // Errors while closing are ignored so they cannot replace the bitmap or the null
                // already chosen.
                try {
                    if (fd != null) {
                        fd.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                }
            }
            return bm;
        }
        return null;
    }

    /**
     * Replaces the list's contents with every media-store row whose IS_MUSIC is non-zero, in
     * TITLE_KEY order. The list is cleared first, so a failed query such as a null cursor leaves
     * it empty, and a failure partway leaves the rows read so far; errors are not reported to the
     * caller.
     */
    public static void loadSongs(Context context, List<MusicInfo> musics) {
        musics.clear();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
            cursor = contentResolver.query(uri, null, null, null, sortOrder);
            MusicInfo music;
            // Each pass makes one moveToNext from the position before the first row, so getCount
            // passes visit each row once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                music = new MusicInfo();
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));// 音乐标题
                String artist = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));// 艺术家
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));// 音乐显示名称
                long duration = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长
                String url = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));// 音乐路径
                int isMusic = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));// 是否为音乐
                long albumId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // Rows flagged as not music are skipped, and the MusicInfo made for them is
                // dropped.
                if (isMusic != 0) { // 只把音乐添加到集合当中
                    music.musicId = id;
                    music.title = title;
                    music.artist = artist;
                    music.displayName = name;
                    music.duration = duration;
                    music.path = url;
                    music.albumId = albumId;
                    musics.add(music);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query and copying as loadSongs, but it also keeps only tracks whose duration, in
     * milliseconds, lies strictly between 180000 (three minutes) and 900000 (fifteen minutes).
     */
    public static void loadFilteredSongs(Context context, List<MusicInfo> songs) {
        songs.clear();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(uri, null, null, null, android.provider.MediaStore.Audio.Media.TITLE_KEY);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                MusicInfo music = new MusicInfo();
                long id = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)); // 音乐id
                String title = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));// 音乐标题
                String artist = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));// 艺术家
                String name = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));// 音乐显示名称
                long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));// 时长
                String url = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));// 音乐路径
                int isMusic = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.IS_MUSIC));// 是否为音乐
                long albumId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID));
                // The bounds are exclusive: a track of exactly 180000 ms is left out, while one of
                // 180001 ms is kept.
                if (isMusic != 0 && duration > 180 * 1000 && duration < 900 * 1000) { // 只把音乐添加到集合当中
                    music.musicId = id;
                    music.title = title;
                    music.artist = artist;
                    music.displayName = name;
                    music.duration = duration;
                    music.path = url;
                    music.albumId = albumId;
                    songs.add(music);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
