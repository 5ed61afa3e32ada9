/*
 * Plays songs from a stored playlist in a foreground service whose notification buttons broadcast
 * back to the service's own receiver. onCreate loads the playlist and the saved position and
 * registers that receiver. If the position fits the list, it publishes track info and posts the
 * notification. onStartCommand and the receiver then drive togglePlayPause, playNext or
 * playPrevious, each followed by icon refreshes. The play mode and playing flag live in the shared
 * settings object and are read at every track change and completion. Position is written to prefs
 * after each change and on destroy, so the next start resumes there.
 */
package com.valrator.lockscreen.locker.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.music.MusicTabActivity;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicDatabase;
import com.valrator.lockscreen.locker.activity.plugin.music.data.MusicInfo;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.MusicUtils;

import java.util.ArrayList;

public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener {

	private static final String TAG = MusicPlayerService.class
			.getCanonicalName();

	/**
	 * ACTION_CMD is the extra key onStartCommand reads, not an action. The strings below it are
	 * both its accepted values and the actions the notification buttons send to ControlReceiver.
	 */
	private static final String ACTION_CMD = "status";
	private static final String ACTION_PLAY = "play";
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_PREV = "prev";
	private static final String ACTION_NEXT = "next";
	private static final String ACTION_CONTROL = "con";
	private static final String ACTION_CLOSE = "close";

	/**
	 * Outgoing actions that carry state to other components; the first two are the same strings
	 * MusicControllerCallback sends.
	 */
	private static final String ACTION_MUSIC_PLAY_PAUSE = "com.diylocker.music.playorpause";
	private static final String ACTION_MUSIC_PLAY_STATE = "com.diylocker.music.playstatechanged";
	private static final String ACTION_MUSIC_MODE_CHANGED = "com.diylocker.music.control";
	private static final String ACTION_CHANGE_MUSIC = "ACTION_CHANGE_MUSIC";

	private static final String EXTRA_PLAYING = "playing";
	private static final String EXTRA_ARTIST = "artist";
	private static final String EXTRA_TRACK = "track";
	private static final String EXTRA_CONTROL = "control";

	/**
	 * MUSIC_FLAG is the extra in button intents that holds a FLAG_* value; MUSIC_PLAYER_POS is the
	 * prefs key for the saved playlist index.
	 */
	private static final String MUSIC_FLAG = "MUSIC_FLAG";
	private static final String MUSIC_PLAYER_POS = "MUSIC_PLAYER_POS";

	// 播放模式
	private static final int MODE_ORDER = 1;
	/**
	 * The modes must stay the consecutive values 1 to 3: FLAG_CONTROL cycles settings.musicControl
	 * by incrementing it and resetting anything above 3 to MODE_ORDER.
	 */
	private static final int MODE_SINGLE = 2;
	private static final int MODE_SHUFFLE = 3;

	// 通知栏按钮标识
	private static final int FLAG_PLAY = 1;
	/**
	 * FLAG_NOISY is never put in a button intent; the receiver assigns it when the
	 * audio-becoming-noisy action arrives.
	 */
	private static final int FLAG_NEXT = 2;
	private static final int FLAG_PREV = 3;
	private static final int FLAG_CONTROL = 4;
	private static final int FLAG_CLOSE = 5;
	private static final int FLAG_NOISY = 6;

	// 声明通知栏相关对象变量
	private int notificationId = 1;
	/**
	 * Both views are rebuilt by every updateNotification, while updateNotificationImage edits them
	 * in place and reposts the same notification object.
	 */
	private RemoteViews bigView, smallView;
	private Notification notification;
	private NotificationManager notificationManager;
	private ControlReceiver controlReceiver;
	private PendingIntent contentIntent;

	private NotificationCompat.Builder notificationBuilder;

	// 声明MediaPlayer变量
	private MediaPlayer mediaPlayer;
	private String currentPath;

	// 声明播放列表对象
	private ArrayList<MusicInfo> playlist = new ArrayList<MusicInfo>();
	private ArrayList<Long> playlistIds = new ArrayList<Long>();
	private MusicDatabase playlistManager;
	private boolean isPrepared = true;
	/**
	 * Index into playlist, restored from prefs; it may point past the end if the list shrank,
	 * which onCreate checks.
	 */
	private int position = 0;

	private Bitmap defaultCover;
	private AppPrefs prefs;
	private LockerSettings settings;

	private String artist;
	private String title;
	private String album;
	private long albumId;
	/**
	 * While true, the first play request loads currentPath through startPlayback instead of
	 * calling start on a player that has no data source yet.
	 */
	public boolean isFirstPlay = true;

	/**
	 * Static, so the debounce window is shared by every instance of the service.
	 */
	private static long lastClickTime;

	@Override
	public void onCreate() {
		super.onCreate();

		settings = LockerSettings.getInstance(LockerApplication.getInstance());
		prefs = new AppPrefs(this);
		mediaPlayer = new MediaPlayer();

		playlistManager = MusicDatabase.getInstance(this);
		playlistManager.loadAll(playlist, playlistIds);

		// 读取上次的播放位置
		position = prefs.getInt(MUSIC_PLAYER_POS, 0);

		// 获取默认的专辑封面
		if (defaultCover == null) {
			defaultCover = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_album_background);
		}

		// 获取通知栏对象
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 注册通知栏检测广播
		controlReceiver = new ControlReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAY);
		filter.addAction(ACTION_STOP);
		filter.addAction(ACTION_NEXT);
		filter.addAction(ACTION_PREV);
		filter.addAction(ACTION_CONTROL);
		filter.addAction(ACTION_CLOSE);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(controlReceiver, filter);

		// With an empty playlist 0 > 0 fails, so no track info or notification is posted until a
		// later command rebuilds them.
		if (playlist.size() > position) {
			currentPath = playlist.get(position).path;

			broadcastTrackInfo();

			updateNotification();
		}

		// 音乐播放完成监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Any failure here, such as get on an empty playlist, is caught so the completion
				// callback cannot crash the service.
				try {
					// Single repeats the already prepared track. Order advances and wraps: with 3
					// songs, position 2 becomes 3, then 0. Shuffle may pick the same index again.
					if (settings.musicControl == MODE_SINGLE) {
						mediaPlayer.start();
					} else if (settings.musicControl == MODE_ORDER) {
						position += 1;
						if (position >= playlist.size()) {
							position = 0;
						}

						currentPath = playlist.get(position).path;

						startPlayback();
					} else if (settings.musicControl == MODE_SHUFFLE) {

						position = randomIndex(playlist.size());

						currentPath = playlist.get(position).path;

						startPlayback();
					}

					prefs.putInt(MUSIC_PLAYER_POS, position);

					broadcastTrackInfo();

					updateNotification();
					updatePlayModeIcon();
					// Every handled mode leaves a track playing, so the button shows the pause
					// icon.
					updateNotificationImage(R.id.iv_pause, R.drawable.music_pause);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Rebuilds the whole notification from the artist, title and albumId fields, so
	 * broadcastTrackInfo must run first. startForeground then posts it, or replaces it under the
	 * same notificationId.
	 */
	@SuppressLint("NewApi")
	private void updateNotification() {
		// 设置通知栏intent
		Intent notificationIntent = new Intent(getApplicationContext(),
				MusicTabActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		smallView = new RemoteViews(getPackageName(),
				R.layout.notification_music_bar);

		// 定制通知栏
		notificationBuilder = new NotificationCompat.Builder(MusicPlayerService.this);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setWhen(System.currentTimeMillis());
		// 2 is NotificationCompat.PRIORITY_MAX, which keeps the player near the top of the shade.
		notificationBuilder.setPriority(2);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(artist);
		notificationBuilder.setSmallIcon(R.drawable.music_logo);
		notificationBuilder.setContent(smallView);
		notification = notificationBuilder.build();
		notification.icon = R.drawable.music_logo;
		notification.contentIntent = contentIntent;

		// From API 16 the expanded layout goes into bigContentView and smallView stays the normal
		// content. Older versions have no expanded view, so contentView gets another copy of the
		// small layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bigView = new RemoteViews(getPackageName(),
					R.layout.notification_music_big_bar);
			notification.bigContentView = bigView;
		} else {
			bigView = new RemoteViews(getPackageName(),
					R.layout.notification_music_bar);
			notification.contentView = bigView;
		}

		// 设为常驻通知
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bigView.setImageViewResource(R.id.iv_bg,
					R.drawable.background_music);
			smallView.setImageViewResource(R.id.iv_bg,
					R.drawable.background_music);
		}

		// 设置专辑封面
		Bitmap roundedCover = MusicUtils.getAlbumArtCached(
				getApplicationContext(), albumId, defaultCover);
		if (roundedCover != null) {
			bigView.setImageViewBitmap(R.id.image, roundedCover);
			smallView.setImageViewBitmap(R.id.image, roundedCover);
		} else {
			bigView.setImageViewResource(R.id.image,
					R.drawable.img_album_background);
			smallView.setImageViewResource(R.id.image,
					R.drawable.img_album_background);
		}

		bigView.setTextViewText(R.id.title, title);
		bigView.setTextViewText(R.id.text, artist);
		smallView.setTextViewText(R.id.title, title);
		smallView.setTextViewText(R.id.text, artist);

		// Each button gets its own broadcast action; the mode icon set by updatePlayModeIcon is
		// not applied here, so callers refresh it afterwards.
		bindControlAction(MusicPlayerService.this, bigView, smallView,
				ACTION_PLAY, R.id.iv_pause, FLAG_PLAY);
		bindControlAction(MusicPlayerService.this, bigView, smallView,
				ACTION_NEXT, R.id.iv_next, FLAG_NEXT);
		bindControlAction(MusicPlayerService.this, bigView, smallView,
				ACTION_PREV, R.id.iv_previous, FLAG_PREV);
		bindControlAction(MusicPlayerService.this, bigView, smallView,
				ACTION_CONTROL, R.id.iv_control, FLAG_CONTROL);
		bindControlAction(MusicPlayerService.this, bigView, smallView,
				ACTION_CLOSE, R.id.iv_close, FLAG_CLOSE);

		// 开启前台Service，使Service成为前台进程
		startForeground(notificationId, notification);
	}

	private static void bindControlAction(Context context, RemoteViews bigView,
			RemoteViews smallView, String action, int resId, int controlFlag) {
		Intent intent = new Intent(action);
		intent.putExtra(MUSIC_FLAG, controlFlag);
		// Request code 0 and flags 0 are shared by all buttons, so each PendingIntent is told
		// apart only by its action; extras are ignored when matching, but each action always
		// carries the same flag.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		bigView.setOnClickPendingIntent(resId, pendingIntent);
		smallView.setOnClickPendingIntent(resId, pendingIntent);
	}

	/**
	 * Values outside 1 to 3 leave the mode icon unchanged.
	 */
	private void updatePlayModeIcon() {
		if (settings.musicControl == MODE_ORDER) {
			updateNotificationImage(R.id.iv_control, R.drawable.music_play_order);
		} else if (settings.musicControl == MODE_SINGLE) {
			updateNotificationImage(R.id.iv_control, R.drawable.music_play_single);
		} else if (settings.musicControl == MODE_SHUFFLE) {
			updateNotificationImage(R.id.iv_control,
					R.drawable.music_play_random);
		}
	}

	/**
	 * Views and notification are null before the first updateNotification; in that case only the
	 * views that exist are edited, and nothing is posted.
	 */
	private void updateNotificationImage(int id, int iconId) {
		if (bigView != null) {
			bigView.setImageViewResource(id, iconId);
		}
		if (smallView != null) {
			smallView.setImageViewResource(id, iconId);
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (notificationManager != null && notification != null) {
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Sends the settings flag, not mediaPlayer.isPlaying(), so callers must set the flag before
	 * calling.
	 */
	private void broadcastPlayingState() {

		Intent intent = new Intent(ACTION_MUSIC_PLAY_PAUSE);
		intent.putExtra(EXTRA_PLAYING, settings.musicPlaying);
		sendBroadcast(intent);
	}

	/**
	 * stopForeground(true) removes the foreground notification; cancel also clears a copy posted
	 * through notify.
	 */
	private void stopNotification() {
		// 停止前台服务
		stopForeground(true);

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(notificationId);
	}

	/**
	 * Toggles playback whatever the player's current state; resId only picks the icon shown on the
	 * play button.
	 */
	private void handleStopCommand(int resId) {
		togglePlayPause();

		updateNotificationImage(R.id.iv_pause, resId);

		updatePlayModeIcon();
	}

	private void handlePrevCommand(int resId) {
		playPrevious();

		updateNotificationImage(R.id.iv_pause, resId);

		updatePlayModeIcon();
	}

	private void handleNextCommand(int resId) {
		playNext();

		updateNotificationImage(R.id.iv_pause, resId);

		updatePlayModeIcon();
	}

	/**
	 * Both "play" and "stop" toggle, so the outcome depends on the current player state; only the
	 * icon differs. An intent without the extra only refreshes the mode icon. START_STICKY
	 * restarts deliver a null intent, which the guard skips.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getStringExtra(ACTION_CMD);
			if (!TextUtils.isEmpty(action)) {
				if (ACTION_PLAY.equals(action)) {
					handleStopCommand(R.drawable.music_pause);
				} else if (ACTION_STOP.equals(action)) {
					handleStopCommand(R.drawable.music_play);
				} else if (ACTION_PREV.equals(action)) {
					handlePrevCommand(R.drawable.music_pause);
				} else if (ACTION_NEXT.equals(action)) {
					handleNextCommand(R.drawable.music_pause);
				}
			} else {
				updatePlayModeIcon();
			}

		}

		return Service.START_STICKY;
	}

	/**
	 * Copies the current song's fields into the members updateNotification reads. It throws if
	 * position is outside the playlist, so callers either check the size or catch.
	 */
	private void broadcastTrackInfo() {
		artist = playlist.get(position).artist;
		title = playlist.get(position).title;
		album = playlist.get(position).album;
		albumId = playlist.get(position).albumId;

		Intent intent = new Intent(ACTION_MUSIC_PLAY_STATE);
		intent.putExtra(EXTRA_ARTIST, artist);
		intent.putExtra(EXTRA_TRACK, title);
		intent.putExtra(EXTRA_PLAYING, mediaPlayer != null && mediaPlayer.isPlaying());
		sendBroadcast(intent);
	}

	// 在0至length-1间取随机数
	protected int randomIndex(int length) {
		// Math.random() is in [0, 1), so length 5 gives 0 to 4. Length 0 gives 0, which then fails
		// in playlist.get.
		return (int) (Math.random() * length);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * reset lets a player in any state take a new source. prepare runs synchronously on the
	 * calling thread. Any failure only clears the playing flag.
	 */
	public void startPlayback() {
		try {
			if (!TextUtils.isEmpty(currentPath)) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(currentPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			settings.musicPlaying = false;
		}
	}

	// 播放上一首歌曲
	public void playPrevious() {
		try {
			if (settings.musicControl == MODE_ORDER
					|| settings.musicControl == MODE_SINGLE) {
				// Previous does not wrap: at index 0 it stays on 0 and restarts that song.
				position -= 1;
				if (position < 0) {
					position = 0;
				}

				currentPath = playlist.get(position).path;

				if (isPrepared)
					startPlayback();
			} else if (settings.musicControl == MODE_SHUFFLE) {
				position = randomIndex(playlist.size());

				currentPath = playlist.get(position).path;

				if (isPrepared)
					startPlayback();
			}

			prefs.putInt(MUSIC_PLAYER_POS, position);

			broadcastTrackInfo();

			updateNotification();
		} catch (Exception e) {
		}
	}

	// 播放下一首歌曲
	public void playNext() {
		try {
			if (settings.musicControl == MODE_ORDER
					|| settings.musicControl == MODE_SINGLE) {
				// Next wraps: the last index goes back to 0.
				position += 1;
				if (position >= playlist.size()) {
					position = 0;
				}

				currentPath = playlist.get(position).path;

				if (isPrepared) {
					// Only this branch sets the playing flag; the shuffle branch leaves it as the
					// caller set it.
					settings.musicPlaying = true;
					startPlayback();
				}
			} else if (settings.musicControl == MODE_SHUFFLE) {
				position = randomIndex(playlist.size());

				currentPath = playlist.get(position).path;

				if (isPrepared)
					startPlayback();
			}

			prefs.putInt(MUSIC_PLAYER_POS, position);

			broadcastTrackInfo();

			updateNotification();
		} catch (Exception e) {
		}
	}

	// 播放或暂停音乐（按钮）
	public void togglePlayPause() {
		// Pauses if playing. Otherwise the first call loads and starts currentPath, and later
		// calls resume the paused player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				if (isFirstPlay) {
					isFirstPlay = false;
					startPlayback();
				} else {
					mediaPlayer.start();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver is unregistered first, so no button broadcast can reach a released player.
		if (controlReceiver != null) {
			unregisterReceiver(controlReceiver);
		}

		// 停止前台服务通知
		stopNotification();

		if (mediaPlayer != null) {
			// stop before release; mediaPlayer is nulled so later null checks skip it.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;

			// Position and mode are saved and the playing flag cleared only when a player existed.
			prefs.putInt(MUSIC_PLAYER_POS, position);
			new BasedPrefs(this).putInt("MUSIC_CONTROL", settings.musicControl);
			settings.musicPlaying = false;
		}

		// The default cover is recycled here, so it must not be used after destroy.
		if (defaultCover != null) {
			defaultCover.recycle();
			defaultCover = null;
		}
	}

	/**
	 * Marks the player prepared, saves the position, then starts playback.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		if (player != null) {
			isPrepared = true;

			prefs.putInt(MUSIC_PLAYER_POS, position);

			player.start();
		}
	}

	/**
	 * Receives notification button broadcasts and the system broadcast sent when audio output is
	 * about to become noisy, such as headphones being unplugged.
	 */
	private class ControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int music_flag;
			// Intents without the extra yield -1, which hits the default branch. The noisy
			// broadcast carries no flag, so it is mapped by action instead.
			int tempFlag = intent.getIntExtra(MUSIC_FLAG, -1);
			String action = intent.getAction();
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				music_flag = FLAG_NOISY;
			} else {
				music_flag = tempFlag;
			}

			switch (music_flag) {
			case FLAG_PLAY:

				// The flag is flipped before toggling and broadcast afterwards, so it follows the
				// button press rather than the player's actual state.
				if (settings.musicPlaying) {
					settings.musicPlaying = false;

					handleStopCommand(R.drawable.music_play);

					broadcastPlayingState();
				} else {
					settings.musicPlaying = true;

					handleStopCommand(R.drawable.music_pause);

					broadcastPlayingState();
				}
				break;
			case FLAG_NEXT:
				// Next, previous, mode and close are debounced through isRapidClick; play and
				// noisy are not.
				if (!isRapidClick()) {
					settings.musicPlaying = true;

					handleNextCommand(R.drawable.music_pause);

					broadcastPlayingState();
				}
				break;
			case FLAG_PREV:
				if (!isRapidClick()) {
					settings.musicPlaying = true;

					handlePrevCommand(R.drawable.music_pause);

					broadcastPlayingState();
				}
				break;
			case FLAG_NOISY:
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				settings.musicPlaying = false;

				broadcastPlayingState();

				updateNotificationImage(R.id.iv_pause, R.drawable.music_play);
				break;

			case FLAG_CONTROL:
				if (!isRapidClick()) {
					// Cycles 1 to 2 to 3 to 1: shuffle (3) becomes 4 and is reset to order.
					settings.musicControl++;
					if (settings.musicControl > 3) {
						settings.musicControl = MODE_ORDER;
					}

					updatePlayModeIcon();

					// 发送已更改播放模式的广播
					Intent playModeIntent = new Intent(
							ACTION_MUSIC_MODE_CHANGED);
					playModeIntent.putExtra(EXTRA_CONTROL,
							settings.musicControl);
					sendBroadcast(playModeIntent);
				}
				break;

			case FLAG_CLOSE:
				if (!isRapidClick()) {
					// Close pauses playback and removes the notification, but the service itself
					// keeps running.
					Intent closeIntent = new Intent(ACTION_CHANGE_MUSIC);
					sendBroadcast(closeIntent);

					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}

					settings.musicPlaying = false;

					broadcastPlayingState();

					updateNotificationImage(R.id.iv_pause, R.drawable.music_play);

					// 停止通知
					stopNotification();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A click is rejected if it comes within 800 ms of the last accepted one. Rejected clicks do
	 * not move lastClickTime: with a click accepted at 1000, one at 1500 is rejected and one at
	 * 1900 is accepted. A zero or negative interval counts as accepted.
	 */
	private boolean isRapidClick() {
		boolean isRapid = false;
		long currentTime = System.currentTimeMillis();
		long intervalTime = currentTime - lastClickTime;

		if (0 < intervalTime && intervalTime < 800) {
			isRapid = true;
		} else {
			lastClickTime = currentTime;
		}

		return isRapid;
	}
}
