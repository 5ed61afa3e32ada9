package com.valrator.lockscreen.locker.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.R;

/**
 * RemoteController exists only from API 19. The annotation silences lint but does not guard
 * callers.
 */
@SuppressLint("NewApi")
public class MusicNotificationListener extends LockNotificationListener
        implements RemoteController.OnClientUpdateListener {
    /**
     * Returns the running listener instance, or null if there is none.
     */
    public static MusicNotificationListener refreshActiveNotifications() {
        // The cast throws if the shared instance is some other listener type.
        return instance != null ? ((MusicNotificationListener) instance) : null;
    }

    @Override
    public void onClientChange(boolean clearing) {
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        // 2 and 3 are the paused and playing playback states. All other states send nothing.
        switch (state) {
            case 2:
                // paused
                Intent pauseIntent = new Intent("com.diylocker.music.playorpause");
                pauseIntent.putExtra("playing", false);
                sendBroadcast(pauseIntent);
                break;
            case 3:
                // playing
                Intent playIntent = new Intent("com.diylocker.music.playorpause");
                playIntent.putExtra("playing", true);
                sendBroadcast(playIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                            long currentPosMs, float speed) {
        // Sends the same broadcasts as the one-argument overload. Position and speed are ignored.
        switch (state) {
            case 2:
                // paused
                Intent pauseIntent = new Intent("com.diylocker.music.playorpause");
                pauseIntent.putExtra("playing", false);
                sendBroadcast(pauseIntent);
                break;
            case 3:
                // playing
                Intent playIntent = new Intent("com.diylocker.music.playorpause");
                playIntent.putExtra("playing", true);
                sendBroadcast(playIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        String title = metadataEditor.getString(
                MediaMetadataRetriever.METADATA_KEY_TITLE, "");
        String artist = metadataEditor.getString(
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "");
        // The receiver always gets non-empty artist and track strings. Missing values become
        // localized placeholders.
        if (TextUtils.isEmpty(artist)) {
            artist = getResources().getString(R.string.unknow_artist);
        }
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.unknow_song);
        }
        Intent intent = new Intent("com.diylocker.music.playstatechanged");
        intent.putExtra("artist", artist);
        intent.putExtra("track", title);
        sendBroadcast(intent);
    }
}
