package com.cybezo.transport.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cybezo.network.CybezoHttpClient;
import com.cybezo.network.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * This service downloads single or multiple files through HTTP connections
 * and displays download progress on the status bar. A customized notification
 * can be shown by passing a RemoteViews object to showNotification(...).
 * Subclasses must override the abstract functions to provide the target files,
 * the notification settings and the handling after download has finished.
 */
abstract class FileDownloadService extends Service {
    /**
     * Every notification uses this id, so each one replaces the previous one on the status bar.
     */
    public static final int SERVICE_ID = 1052932;

    public static final int BYTES_BUFFER_SIZE = 32768; // File buffer (32 KB)

    /**
     * Static, so at most one download task runs per process. onCreate skips starting a task while
     * it is set, and onDestroy clears it.
     */
    protected static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    private NotificationManager notificationManager; // Status bar notification
    // object

    private final IBinder binder = new FileDownloadBinder(); // Binder object

    private AsyncDownloadTask task = null; // Download task

    @Override
    public void onCreate() {
        // When the flag is already set, this instance creates no task and no notification manager.
        if (!isRunning) {
            isRunning = true;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            task = new AsyncDownloadTask();
            task.execute();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The intent itself is
        // ignored.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker thread. The download loop also polls isCancelled to
        // stop between reads.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class FileDownloadBinder extends Binder {
        FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    // ******************************************************
    //
    // Abstract functions for daughter classes
    //
    // ******************************************************

    /**
     * This function returns the notification flag for display.
     */
    protected abstract int getNotificationFlag();

    /**
     * This function returns the icon resource indicator for notification bar.
     * The icon resource is from the project resource and should be returned
     * directly as its resource ID.
     */
    protected abstract int getNotificationIcon();

    /**
     * This function sets the activity class that the notification opens.
     */
    protected abstract Class<?> getIntentForLatestInfo();

    /**
     * This function returns the mapping of target files to download including
     * the source (as the key) and the destination (as the value).
     */
    protected abstract HashMap<String, String> getTargetFiles();

    /**
     * This function is called after download has been finished with the number
     * of successful downloads and the mapping of failed files.
     */
    protected abstract void onFinishDownload(int numSuccess,
                                             HashMap<String, String> failFiles);

    /**
     * This function is optional. Returning "null" uses the default status bar
     * notification to display the progress during downloading; otherwise the
     * returned view is shown as the notification content.
     */
    protected RemoteViews getProgressView(int curFile, int targetNumFiles,
                                          int curFileBytes, int maxFileBytes) {
        // Returning null selects the built-in text notification with title and byte counts.
        return null;
    }

    // ******************************************************
    //
    // Utility functions for daughter classes
    //
    // ******************************************************
    /**
     * This function can show a self-defined notification on the system status
     * bar.
     *
     * @param remoteView
     * The RemoteView object defined in the subclasses.
     * @param tickerMessage
     * The message to be displayed at the status bar.
     */
    protected void showNotification(RemoteViews remoteView, String tickerMessage) {
        Notification notification = new Notification(getNotificationIcon(),
                tickerMessage, System.currentTimeMillis());
        notification.contentView = remoteView;

        // Define target activity to jump to: locating an old/new one
        notification.contentIntent = PendingIntent.getActivity(this,
                0,
                new Intent(this, getIntentForLatestInfo()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE);

        // Replaces all flags with the subclass value.
        notification.flags = getNotificationFlag();

        // Show the notification at the status bar
        notificationManager.notify(SERVICE_ID, notification);
    }

    /**
     * This function can show a self-defined notification on the system status
     * bar.
     *
     * @param tickerMessage
     * The message to be displayed at the status bar.
     * @param title
     * The title of the notification.
     * @param message
     * The main text to be displayed at the status bar.
     */
    @SuppressWarnings("deprecation")
    protected void showNotification(String tickerMessage, String title,
                                    String message) {
        Notification notification = new Notification(getNotificationIcon(),
                tickerMessage, System.currentTimeMillis());

        // Define target activity to jump to: locating an old/new one
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0,
                new Intent(this, getIntentForLatestInfo()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE);

        notification.setLatestEventInfo(getApplicationContext(), title, message,
                contentIntent);
        notification.flags = getNotificationFlag();

        // Show the notification at the status bar
        notificationManager.notify(SERVICE_ID, notification);
    }

    /**
     * This function returns the string format of file sizes for displaying
     * the progress of download.
     */
    protected String getStringByteSize(int bytes) {
        // Thresholds are strict. For example, 1536 gives "1.5 KB", exactly 1024 gives "1024 B",
        // and exactly 1048576 gives "1024.0 KB".
        if (bytes > (1024 * 1024)) {
            return String.format("%.1f MB", (bytes / (1024f * 1024f)));
        } else if (bytes > 1024) {
            return String.format("%.1f KB", (bytes / 1024f));
        } else {
            return String.format("%d B", bytes);
        }
    }

    /**
     * This function returns the timeout value for each HTTP connection.
     */
    protected int getConnectTimeout() {
        return 1000;
    }

    /**
     * This function returns the timeout value for a connection when the
     * server cannot respond.
     */
    protected int getReadTimeout() {
        return 1000;
    }

    // ******************************************************
    //
    // Asynchronous task for file(s) download
    //
    // ******************************************************
    private class AsyncDownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Progress shows the current file number as successCount plus the failed count plus 1.
         */
        private int numTotalFiles, successCount;
        private HashMap<String, String> targetFiles = null;
        private HashMap<String, String> failedFiles = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.successCount = 0;
            // The target map is read once on the UI thread, so later changes to it are not seen by
            // this task.
            this.targetFiles = getTargetFiles();
            this.numTotalFiles = targetFiles.size();
            this.failedFiles = new HashMap<String, String>();
        }

        /**
         * Returns the content length reported for the URL, or -1 if it cannot
         * be determined.
         */
        public int getFileSizeAtURL(URL url) {
            // getContentLength yields -1 when the length header is absent or exceeds the int
            // range. Any connection error also leaves -1.
            int filesize = -1;
            try {
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(getConnectTimeout());
                http.setReadTimeout(getReadTimeout());
                filesize = http.getContentLength();
                http.disconnect();
            } catch (Exception e) {
            }
            return filesize;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (Map.Entry<String, String> entry : targetFiles.entrySet()) {
                // Retrieve both the source and the destination from the map
                String remoteFilepath = entry.getKey();
                String localFilepath = entry.getValue();

                try {

                    if(isCancelled()) {
                        break;
                    }
                    URL url = new URL(remoteFilepath);
                    // The size is probed over a separate plain connection. The actual transfer
                    // below goes through CybezoHttpClient with the token.
                    final int filesize = getFileSizeAtURL(url);

                    // A size of 0 or -1 marks the file as failed without downloading, so empty
                    // files and files of unknown length count as failures.
                    if (filesize > 0) {
                        // The count of the current progress update calling interval
                        int counter = 0;
                        // The total number of bytes read from the HTTP connection
                        int totalBytesRead = 0;

                        byte[] bytes = new byte[BYTES_BUFFER_SIZE]; // 32KB for
                        // downloading

                        // HTTP connection creation
                        HttpResponse response = CybezoHttpClient.sendRequest(url.toString(), false, NetworkManager.getToken());
                        // An existing file at the destination is overwritten.
                        FileOutputStream fos = new FileOutputStream(new File(
                                localFilepath));
                        InputStream bis = null;
                        try {
                        bis = response.getEntity().getContent();

                        while (true) {

                            // Cancellation is checked before each read, after each write and
                            // before each notification, so a cancel stops within one buffer.
                            if(isCancelled()) {
                                break;
                            }

                            // Read from HTTP connection and write to file
                            int bytesRead = bis.read(bytes);
                            if (bytesRead == -1) {
                                break;
                            }
                            totalBytesRead += bytesRead;
                            fos.write(bytes, 0, bytesRead);

                            // Update download progress per k loops because
                            // notification is time-consuming
                            if(isCancelled()) {
                                break;
                            }
                            // Post-increment fires on the first chunk and then every 20th. At 32
                            // KB per read that is at most once per 640 KB; reads may return less.
                            if (counter++ % 20 == 0) {
                                RemoteViews progressView = getProgressView(
                                        successCount + failedFiles.size() + 1, numTotalFiles,
                                        totalBytesRead, filesize);

                                if (progressView == null) {
                                    String title = String.format(
                                            "Download Progress (%d / %d)",
                                            (successCount + failedFiles.size() + 1), numTotalFiles);
                                    String message = String.format("%s / %s",
                                            getStringByteSize(totalBytesRead),
                                            getStringByteSize(filesize));
                                    if (isCancelled()) {
                                        break;
                                    } else {
                                        showNotification("Downloading File(s)", title, message);
                                    }
                                } else if(isCancelled()) {
                                    break;
                                } else {
                                    showNotification(progressView, "Downloading File(s)");
                                }
                            }
                        }
                        } finally {
                        // Close the output and input streams
                        fos.close();
                        if (bis != null) {
                            bis.close();
                        }
                        }

                        // A file interrupted by cancel counts as neither success nor failure, and
                        // its partial output is left on disk.
                        if(isCancelled()) {
                            break;
                        }
                        else
                        {
                            successCount++;
                        }
                    }
                    else {
                        failedFiles.put(remoteFilepath, localFilepath);
                    }
                }
                catch (Exception e) {
                    // Replaces the progress notification (same id). The loop then moves on to the
                    // next file.
                    showNotification("Download Failed", "Download Progress",
                            ("Failed: " + new File(remoteFilepath).getName()));
                    failedFiles.put(remoteFilepath, localFilepath);// Put the
                    // failed file
                    // into the
                    // mapping
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When cancelled, this runs instead of onPostExecute, so onFinishDownload is not
            // called.
            showNotification("Download Cancelled", "Download Progress", "Cancelled");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Callback function by the target activity to process the download
            // information
            onFinishDownload(successCount, failedFiles);
            String message = "Finished";
            // The failed count includes files skipped for an unknown or zero size, e.g. 5 targets
            // with 3 successes reports 2 failed.
            if (successCount != numTotalFiles) {
                message = String.format("Finished (%d download(s) failed)",
                        numTotalFiles - successCount);
            }
            showNotification("Download Finished", "Download Progress", message);
        }
    }
}
