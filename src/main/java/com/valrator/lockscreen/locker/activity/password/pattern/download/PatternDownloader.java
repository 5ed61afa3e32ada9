/*
 * Wraps the system DownloadManager to download pattern archives, report their progress to one
 * DownloadListener, and import a finished archive into the pattern database. startDownload queues
 * a request and starts a one-second poll loop: DownloadHandler calls pollProgress, which reports
 * the running download and schedules the next poll until the paused flag is set. Completion
 * arrives separately through DownloadCompleteReceiver, which exists only between resume() and
 * pause(), so callers pair those with their own lifecycle. savePattern unzips a finished file,
 * inserts a PatternItem, marks the URL as imported in PatternPrefs and advances a stored order
 * counter. Cursor column indexes are cached once by the constructor.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.download;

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
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.prefs.PatternPrefs;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.ZipUtils;
import com.valrator.lockscreen.locker.ztui.WeakHandler;

public class PatternDownloader
{
    private Context context;
    private DownloadManager downloadManager;
    private DownloadCompleteReceiver receiver;
    private DownloadListener listener;
    private boolean trackProgress;
    /**
     * Gates both scheduleUpdate and reportActiveProgress; once set, the poll loop ends after the
     * current tick until startDownload or refreshProgress clears it.
     */
    private boolean paused = false;
    /**
     * These indexes are read once in initColumns and reused for every cursor; if that first query
     * returns null they all stay 0.
     */
    private int idColumn;
    private int uriColumn;
    private int titleColumn;
    private int bytesColumn;
    private int totalSizeColumn;
    private int statusColumn;
    /**
     * Keyed by download URL, it stores whether that URL's archive has been imported, plus the
     * "PATTERN_SIZE" counter used as the next item order.
     */
    private PatternPrefs store;
    private DownloadHandler handler;
    private PatternDao patternSto;
    
    /**
     * downloadManager must be assigned before initColumns runs, because initColumns queries it;
     * the handler holds this object as its owner for poll messages.
     */
    public PatternDownloader(Context context, boolean trackProgress) {
        this.handler = new DownloadHandler(this);
        this.context = context;
        this.trackProgress = trackProgress;
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new DownloadCompleteReceiver();

        store = new PatternPrefs(context);
        
        patternSto = new PatternDao(context);
        initColumns();
    }

    /**
     * With progress tracking on, every download is reported once and polling restarts; register()
     * is guarded by its own flag, so repeated resume calls register the receiver only once.
     */
    public void resume() {
        if (trackProgress) {
            refreshProgress();
        }
        if (receiver != null) {
            receiver.register();
        }
    }

    /**
     * Setting paused stops the poll chain at its next tick rather than removing the pending
     * message.
     */
    public void pause() {
        if (trackProgress) {
            suspendUpdates();
        }
        if (receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * After this, resume() and pause() skip the receiver, so a receiver still registered can only
     * be unregistered by calling pause() before release(). Listener callbacks become no-ops.
     */
    public void release() {
        setListener(null);
        receiver = null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is queued, and no listener call is made, when LockerUtils.openDownloadsAppSettings
     * returns false or external storage is not mounted.
     */
    public void startDownload(int id, String url, String title) {
        if(!LockerUtils.openDownloadsAppSettings(context)) {
            ToastUtils.showToast(context,R.string.download_manager_enable);
            return;
        }
        // Takes the text after the last '/', for example ".../files/p1.zip" gives "p1.zip"; a URL
        // with no '/' is used whole, since lastIndexOf returns -1.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The MIME type comes only from the URL's file extension and is null when the extension is
        // unknown.
        String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(type);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(true);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // If the destination cannot be set, the method returns before enqueueing, and no
                // state or progress is reported.
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
            } catch (Exception e) {
                return;
            }
            request.setTitle(title);
            downloadManager.enqueue(request);
            // Progress 1 rather than 0 lets the listener tell a started download from a pending
            // one; the id is the caller's item id, not the DownloadManager id.
            notifyState(id, DownloadManager.STATUS_RUNNING, 1);
            paused = false;
            // Clearing paused first is required, since scheduleUpdate posts nothing while paused
            // is set.
            scheduleUpdate();
        }
    }

    /**
     * Walks every download the manager returns and removes only the first whose COLUMN_URI equals
     * url exactly. It then clears the imported flag and reports STATUS_PENDING with progress 0 so
     * the listener shows the item as not downloaded.
     */
    public void cancelDownload(String url, String title) {
        DownloadManager.Query count = new DownloadManager.Query();
        Cursor c = downloadManager.query(count);
        if(c == null) {
            return;
        }
        while (c.moveToNext()) {
            String uri = c.getString(uriColumn);
            if (!TextUtils.isEmpty(uri)) {
                if (uri.equals(url)) {
                    try {
                        downloadManager.remove(c.getLong(idColumn));
                        store.putBoolean(url, false);
                        notifyProgress(url,DownloadManager.STATUS_PENDING,0, title);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
        c.close();
    }

    /**
     * Reports every download once, then restarts polling.
     */
    public void refreshProgress() {
        reportAllProgress();
        paused = false;
        scheduleUpdate();
    }
    
    /**
     * Returns the inserted item, or null when the URL is already marked imported or any step
     * fails. On failure (empty unzip path, insert returning 0, order lookup returning -1, or any
     * exception) the download entry is removed through cancelDownload. Example: with no stored
     * counter the item gets order 4, is looked up by order 4 to get its row id, and the counter is
     * stored as 5.
     */
    public PatternItem savePattern(String url, String title) {
        try {
            if (!store.getBoolean(url, false)) {
                String file = LockerUtils.getDownloadedFilePath(context, url);
                String outPath = LockerUtils.getExternalDownloadDir(context);
                String importPath = ZipUtils.unzipFile(file, outPath);
                if (!TextUtils.isEmpty(importPath)) {  
                    int patternId = store.getInt("PATTERN_SIZE", 4);
                    PatternItem item = new PatternItem();
                    item.resourceType = 1002;
                    item.title = title;
                    item.filePath = importPath;
                    item.downloadUrl = url;
                    item.openOrClose = 1;
                    item.order = patternId;
                    long id = patternSto.insert(patternSto.toValuesWithoutId(item));
                    if (id != 0) {
                       long mid = patternSto.findIdByOrder(patternId);
                       if(mid != -1) {
                           item.id = mid;
                           store.putBoolean(url, true);
                           store.putInt("PATTERN_SIZE", ++patternId);
                           return item;
                       } else {
                           // Removes the row just inserted when its id could not be found by
                           // order; execution then falls through to cancelDownload.
                           patternSto.deleteByFilePath(item);
                       }
                    }
                } 
                cancelDownload(url, title);
            }
        } catch (Exception e) {
            cancelDownload(url, title);
        }
        return null;
    }

    /**
     * The column names are fixed DownloadManager constants, so their indexes are resolved once
     * from any query and reused for later cursors.
     */
    private void initColumns() {
        DownloadManager.Query q = new DownloadManager.Query();
        Cursor c = downloadManager.query(q);
        if(c==null) {
            return;
        }
        statusColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        idColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
        uriColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
        titleColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
        bytesColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        totalSizeColumn = c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        c.close();
    }

    /**
     * Synchronized on this object together with reportActiveProgress and reportCompleted, so the
     * paused check and posting do not interleave with a report. Each call posts its own delayed
     * message, and each message re-posts through pollProgress.
     */
    private synchronized void scheduleUpdate() {
        if (!paused) {
            handler.sendEmptyMessageDelayed(DownloadHandler.MSG_POLL_FOR_PROGRESS, 1000);
        }
    }

    private void suspendUpdates() {
        paused = true;
    }

    /**
     * Runs on the handler's thread for each poll message; the reschedule after reporting is what
     * keeps the loop going.
     */
    private void pollProgress() {
        reportActiveProgress();
        scheduleUpdate();
    }

    /**
     * Inner class so it can use the outer context and reportCompleted; the registered flag keeps
     * registerReceiver and unregisterReceiver calls paired.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        private boolean registered = false;

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                context.registerReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses -1 when the broadcast carries no download id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            reportCompleted(id);
        }
    }

    /**
     * Progress is bytes times 100 divided by total, for example 250 of 1000 bytes gives 25; a
     * total of 0 leaves it at 0. Failed or paused downloads are reported as -1, and a running
     * download at 0 percent is raised to 1.
     */
    private void reportAllProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query);
        if(c == null) {
            return;
        }
        while (c.moveToNext()) {
            String uri = c.getString(uriColumn);
            String title = c.getString(titleColumn);
            long bytesDownloaded = c.getLong(bytesColumn);
            long totalBytes = c.getLong(totalSizeColumn);
            int status = c.getInt(statusColumn);
            int progress = 0;

            if (totalBytes != 0) {
                progress = (int) (bytesDownloaded * 100 / totalBytes);
            }
            if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
                progress = -1;
            } else if (status == DownloadManager.STATUS_RUNNING && progress == 0) {
                progress = 1;
            }
            notifyProgress(uri, status, progress, title);
        }
        c.close();
    }

    /**
     * Reports only the first running download per tick. When none is running, every download is
     * reported once and paused is set, so the following scheduleUpdate posts nothing and polling
     * stops.
     */
    private synchronized void reportActiveProgress() {
        if (!paused) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            Cursor c = downloadManager.query(query);
            if(c==null) {
                return;
            }
            if (c.getCount() == 0) {
                reportAllProgress();
                suspendUpdates();
            }
            if (c.moveToNext()) {
                String uri = c.getString(uriColumn);
                String title = c.getString(titleColumn);
                long bytesDownloaded = c.getLong(bytesColumn);
                long totalBytes = c.getLong(totalSizeColumn);
                int progress = 0;
                if (totalBytes != 0) {
                    progress = (int) (bytesDownloaded * 100 / totalBytes);
                }
                notifyProgress(uri, DownloadManager.STATUS_RUNNING, progress == 0 ? 1 : progress,
                        title);
            }
            c.close();
        }
    }

    /**
     * Any status other than STATUS_FAILED for the completed id is reported as STATUS_SUCCESSFUL
     * with progress 100.
     */
    private synchronized void reportCompleted(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if(c==null) {
            return;
        }
        while (c.moveToNext()) {
            if (c.getInt(statusColumn) == DownloadManager.STATUS_FAILED) {
                notifyProgress(c.getString(uriColumn), DownloadManager.STATUS_FAILED, -1,
                        c.getString(titleColumn));
                continue;
            }
            notifyProgress(c.getString(uriColumn), DownloadManager.STATUS_SUCCESSFUL, 100,
                    c.getString(titleColumn));
        }
        c.close();
    }

    /**
     * The message argument carries the download title taken from the cursor.
     */
    private void notifyProgress(String uri, int status, int progress, String message) {
        if (listener != null) {
            listener.onProgress(uri, status, progress, message);
        }
    }

    private void notifyState(int itemId, int status, int progress) {
        if (listener != null) {
            listener.onStateChanged(itemId, status, progress);
        }
    }

    /**
     * onStateChanged is keyed by the caller's item id, while onProgress is keyed by the download
     * URL.
     */
    public interface DownloadListener {
        void onStateChanged(int itemId, int status, int progress);

        void onProgress(String url, int status, int progress, String message);
    }

    /**
     * MSG_POLL_FOR_PROGRESS is the only message handled; any other what value is ignored, and a
     * null owner ends handling without work.
     */
    public static class DownloadHandler extends WeakHandler {
        public static final int MSG_POLL_FOR_PROGRESS = 1001;

        public DownloadHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Object ownerObject, Message msg) {
            PatternDownloader owner = (PatternDownloader) ownerObject;

            if (null == owner)
                return;

            switch (msg.what) {
                case MSG_POLL_FOR_PROGRESS:
                    owner.pollProgress();
                    break;
            }
        }
    }
}
