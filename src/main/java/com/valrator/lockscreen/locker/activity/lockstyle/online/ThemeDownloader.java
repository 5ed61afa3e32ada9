/*
 * Downloads theme zip files through the system DownloadManager and reports their state to a single
 * DownloadListener. startDownload queues a request and starts a polling loop. scheduleUpdate posts
 * a message after 2 seconds, DownloadHandler calls checkCompleted, and that reports the first
 * running download and reschedules. When no download is running, every state is reported once and
 * the stopped flag ends the loop. A broadcast receiver also reports each finished download. Once a
 * zip is on disk, resolveTheme unzips it, stores it through ThemeDao and records the URL in
 * MainScreenStylePrefs, the flag that isDownloaded reads.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.online;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.prefs.MainScreenStylePrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.ZipUtils;
import com.valrator.lockscreen.locker.ztui.WeakHandler;

import java.io.File;

public class ThemeDownloader {

    /**
     * Subdirectory under the app's Downloads folder in external files storage, where each zip is
     * saved under the last path segment of its URL.
     */
    public static final String DIR_PREFIX = "mainscreentheme" + File.separator;

    private Context context;

    private DownloadListener listener;

    private DownloadManager downloadManager;
    private DownloadReceiver receiver;

    /**
     * Shared by scheduleUpdate, checkRunning and pause; true ends the polling loop, and
     * startDownload or syncAll set it back to false.
     */
    private boolean stopped = false;

    private DownloadHandler handler;

    private MainScreenStylePrefs recordStore;
    private ThemeDao themeDao;

    /**
     * Column positions in DownloadManager cursors, read once in readColumnIndices and reused for
     * every later query.
     */
    private int statusColumn;
    private int idColumn;
    private int uriColumn;
    private int titleColumn;
    private int bytesSoFarColumn;
    private int totalSizeColumn;

    public ThemeDownloader(Context context) {
        this.context = context;

        handler = new DownloadHandler(this);

        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new DownloadReceiver();

        recordStore = new MainScreenStylePrefs(context);
        themeDao = new ThemeDao(context);

        // Must run before any cursor is read; if the query returns null the indices stay 0.
        readColumnIndices();
    }

    /**
     * Reports current states, restarts polling and registers the completion receiver; pair each
     * call with stop.
     */
    public void start() {
        syncAll();

        if(receiver != null) {
            receiver.register();
        }
    }

    public void stop() {
        // Only stops rescheduling; a message already posted still reaches checkRunning, which
        // returns at once while stopped is true.
        pause();

        if(receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * Call stop first: once receiver is null, stop can no longer unregister it.
     */
    public void release() {
        setListener(null);
        receiver = null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload(int stylePosition, String downloadUrl, String title) {
        // If LockerUtils.openDownloadsAppSettings returns false, a toast is shown and nothing is
        // queued.
        if (!LockerUtils.openDownloadsAppSettings(context)) {
            ToastUtils.showToast(context, R.string.download_manager_enable);
            return;
        }

        if(downloadManager == null) {
            return;
        }

        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        Uri uri = Uri.parse(downloadUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
        );

        request.setAllowedOverRoaming(false);

        // getMimeTypeFromExtension can return null for an unknown extension, so type may be null
        // here.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(type);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        request.setVisibleInDownloadsUi(true);

        // When external storage is not mounted, the method ends with no request queued and no
        // listener call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File customDir = new File(LockerUtils.getLockStyleDir(context));

                if (!customDir.exists()
                    || (customDir.exists() && !customDir.isDirectory())) {
                    customDir.mkdirs();
                }

                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, DIR_PREFIX + fileName);
            } catch (Exception e) {
                return;
            }

            request.setTitle(title);

            downloadManager.enqueue(request);

            // Reports the fixed value 2 for this list position right after queuing.
            notifyProgress(stylePosition, 2);

            // Restarts the polling loop, which checkRunning may have stopped once no download was
            // running.
            stopped = false;
            scheduleUpdate();
        }
    }

    /**
     * Scans all downloads for the first whose URI equals url, removes it, clears the URL's
     * downloaded flag and reports STATUS_PENDING with the given title.
     */
    public void cancelDownload(String url, String title) {
        if(downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String downloadUri = cursor.getString(uriColumn);

                // Rows with an empty or different URI are skipped; only the first match is
                // handled, then the loop breaks.
                if (TextUtils.isEmpty(downloadUri) || !downloadUri.equals(url)) {
                    continue;
                }

                try {
                    downloadManager.remove(cursor.getLong(idColumn));
                    recordStore.putBoolean(url, false);
                    notifyStatus(url, DownloadManager.STATUS_PENDING, title);
                } catch (Exception e) {
                }

                break;
            }

            cursor.close();
        }
    }

    /**
     * Load download status now and on future changes
     */
    public void syncAll() {
        reportAll();
        // stopped must be cleared before scheduleUpdate, or no message is posted.
        stopped = false;
        scheduleUpdate();
    }

    public StyleItem resolveTheme(String downloadUrl, String title) {
        StyleItem styleItem = null;

        try {
            // A URL already recorded as downloaded is not unpacked again, and the method returns
            // null.
            if (!recordStore.getBoolean(downloadUrl, false)) {
                final String zipFilePath = LockerUtils.getLockStyleFilePath(context, downloadUrl);
                final String targetDirPath = LockerUtils.getLockStyleDir(context);
                // An empty result means unzipping failed, so no row is written and the download is
                // cancelled below.
                final String unzipPath = ZipUtils.unzipFile(zipFilePath, targetDirPath);

                if (!TextUtils.isEmpty(unzipPath)) {
                    StyleItem item = new StyleItem();

                    item.title = title;

                    // Style 4 is the value markSelected narrows by file_path, so this row is later
                    // matched by unzipPath.
                    item.style = 4;

                    item.filePath = unzipPath;
                    item.downloadUrl = downloadUrl;

                    item.styleSelected = 0;

                    long insertId = themeDao.insert(themeDao.toContentValues(item));

                    // -1 is SQLiteDatabase.insert's failure value; the returned row id is not
                    // kept, and the id is read back by style and path instead.
                    if (insertId != -1) {
                        item.id = themeDao.findId(item.style, unzipPath);

                        if (item.id != -1) {
                            recordStore.putBoolean(downloadUrl, true);
                            styleItem = item;
                        } else {
                            // If the row cannot be found again, it is deleted by path and the URL
                            // flag stays unset.
                            themeDao.delete(item);
                            styleItem = null;
                        }
                    }
                }

                if(styleItem == null) {
                    // Any failed step ends here: the download is removed from DownloadManager and
                    // its URL flag is set to false.
                    cancelDownload(downloadUrl, title);
                }
            }
        } catch(Exception e) {
            cancelDownload(downloadUrl, title);
        }

        return styleItem;
    }

    public boolean isDownloaded(String url) {
        return recordStore.getBoolean(url, false);
    }

    /**
     * An unfiltered query is used only to learn the column layout; getColumnIndexOrThrow throws if
     * a column is missing.
     */
    private void readColumnIndices() {
        if(downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            uriColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
            titleColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);

            bytesSoFarColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            totalSizeColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            cursor.close();
        }
    }

    /**
     * Synchronized like checkRunning and reportDownload, so stopped is read under the same lock
     * those methods hold.
     */
    private synchronized void scheduleUpdate() {
        if (!stopped) {
            // After 2000 ms the handler runs checkCompleted, which calls back here and so forms
            // the loop.
            handler.sendEmptyMessageDelayed(DownloadHandler.MSG_DOWNLOAD_PROGRESS_CHECK, 2000);
        }
    }

    private void pause() {
        stopped = true;
    }

    class DownloadReceiver extends BroadcastReceiver {

        /**
         * Guards register and unregister so each runs once per pairing; Context.unregisterReceiver
         * throws for a receiver that is not registered.
         */
        private boolean registered = false;

        public void register() {
            if(!registered) {
                registered = true;

                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                context.registerReceiver(this, intentfilter);
            }
        }

        public void unregister() {
            if(registered) {
                registered = false;

                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            reportDownload(downloadId);
        }

    }

    /**
     * checkRunning may set stopped, in which case this scheduleUpdate posts nothing and the loop
     * ends.
     */
    private void checkCompleted() {
        checkRunning();
        scheduleUpdate();
    }

    /**
     * Reports every download DownloadManager knows to the listener, each with its raw status.
     */
    private void reportAll() {
        if(downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String downloadUri = cursor.getString(uriColumn);
                String title = cursor.getString(titleColumn);
                int status = cursor.getInt(statusColumn);

                notifyStatus(downloadUri, status, title);
            }

            cursor.close();
        }
    }

    private synchronized void checkRunning() {
        if(stopped) {
            return;
        }

        if(downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            // With nothing running, every download's status is reported once and polling stops;
            // moveToNext below then finds no row.
            if (cursor.getCount() == 0) {
                reportAll();
                pause();
            }

            // Only the first running download is reported per tick, even when several are running.
            if (cursor.moveToNext()) {
                String downloadUri = cursor.getString(uriColumn);
                String title = cursor.getString(titleColumn);

                long bytesSoFar = cursor.getLong(bytesSoFarColumn);
                long totalSize = cursor.getLong(totalSizeColumn);

                // Percent done by integer division, e.g. 512000 of 1024000 bytes gives 50 and
                // STATUS_RUNNING; a total of 0 gives 0. Reaching 100 is reported as
                // STATUS_SUCCESSFUL from here, without waiting for the system's own status.
                int progress = (totalSize != 0) ? (int) ((bytesSoFar * 100) / totalSize) : 0;
                if(progress == 100) {
                    notifyStatus(downloadUri, DownloadManager.STATUS_SUCCESSFUL, title);
                } else {
                    notifyStatus(downloadUri, DownloadManager.STATUS_RUNNING, title);
                }
            }

            cursor.close();
        }
    }

    /**
     * Called from the completion broadcast; the -1 default used when the extra is missing matches
     * no row.
     */
    private synchronized void reportDownload(long downloadId) {
        if(downloadManager == null) {
            return;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String downloadUri = cursor.getString(uriColumn);
                String title = cursor.getString(titleColumn);

                notifyStatus(downloadUri, cursor.getInt(statusColumn), title);
            }

            cursor.close();
        }
    }

    public static class DownloadHandler extends WeakHandler {

        public static final int MSG_DOWNLOAD_PROGRESS_CHECK = 1001;

        public DownloadHandler(Object ref) {
            super(ref);
        }

        @Override
        protected void handleMessage(Object ref, Message msg) {
            // ref is cast to ThemeDownloader, the object given to the constructor; a null ref ends
            // handling, and other message codes are ignored.
            ThemeDownloader downloader = (ThemeDownloader) ref;

            if(downloader == null) {
                return;
            }

            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS_CHECK: {
                    downloader.checkCompleted();
                    break;
                }
                default: {
                }
            }
        }

    }

    /**
     * Listener calls are skipped when none is set, e.g. after release.
     */
    private void notifyStatus(String downloadUrl, int status, String title) {
        if (listener != null) {
            listener.onStatusChanged(downloadUrl, status, title);
        }
    }

    private void notifyProgress(int stylePosition, int progress) {
        if (listener != null) {
            listener.onProgressChanged(stylePosition, progress);
        }
    }

    public interface DownloadListener {
        void onStatusChanged(String downloadUrl, int status, String title);
        void onProgressChanged(int stylePosition, int progress);
    }

}
