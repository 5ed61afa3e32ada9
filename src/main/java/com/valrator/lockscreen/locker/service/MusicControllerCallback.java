/*
 * Relays changes from an Android media session (API 21 and up) to the rest of the app as
 * broadcasts. A playing or paused state becomes a play/pause broadcast carrying a boolean
 * "playing" extra. Non-null metadata becomes a track-info broadcast carrying artist and title. The
 * other callbacks do nothing. The context given to the constructor is used for every broadcast and
 * resource lookup.
 */
package com.valrator.lockscreen.locker.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.R;

/**
 * 需要系统版本Android 5.0及以上
 * */
@TargetApi(21)
public class MusicControllerCallback extends MediaController.Callback {

	private Context context;

	public MusicControllerCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onSessionDestroyed() {
	}

	@Override
	public void onSessionEvent(String event, Bundle extras) {
	}

	@Override
	public void onPlaybackStateChanged(PlaybackState state) {
		// Only playing and paused send anything; buffering, stopped and every other state fall
		// through without a broadcast.
		switch (state.getState()) {
		case PlaybackState.STATE_PLAYING:

			Intent intent1 = new Intent("com.diylocker.music.playorpause");
			intent1.putExtra("playing", true);
			context.sendBroadcast(intent1);
			break;
		case PlaybackState.STATE_PAUSED:

			Intent intent2 = new Intent("com.diylocker.music.playorpause");
			intent2.putExtra("playing", false);
			context.sendBroadcast(intent2);

			break;
		}
	}

	@Override
	public void onMetadataChanged(MediaMetadata metadata) {
		if (metadata != null) {
			String title = metadata
					.getString(MediaMetadata.METADATA_KEY_TITLE);
			String artist = metadata
					.getString(MediaMetadata.METADATA_KEY_ARTIST);
			// A null or empty artist or title is replaced with a localized placeholder, so
			// receivers always get a non-empty label.
			if (TextUtils.isEmpty(artist)) {
				artist = context.getResources().getString(
						R.string.unknow_artist);
			}

			if (TextUtils.isEmpty(title)) {
				title = context.getResources().getString(R.string.unknow_song);
			}

			// The action and extra keys match the strings MusicPlayerService uses for its own
			// track broadcasts, so one receiver can handle both sources; this one carries no
			// "playing" extra.
			Intent intent = new Intent("com.diylocker.music.playstatechanged");
			intent.putExtra("artist", artist);
			intent.putExtra("track", title);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onQueueTitleChanged(CharSequence title) {

	}

	@Override
	public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
	}

	@Override
	public void onExtrasChanged(Bundle extras) {
	}
}
