/*
 * Runs each network job on its own new thread and reports how it ended as a local broadcast: the
 * success action, with an optional "message" extra, or the error action after any exception. Each
 * public entry point wraps its work in a Task that start runs. connect opens the request and
 * throws on any status but 200, so a bad answer takes the same error path as an I/O failure.
 * download streams the body to a file through write, and unzip uses write again to extract each
 * entry beside the archive. The two action strings are the only state the jobs share.
 */
package ch.belletro.tdr.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ch.belletro.tdr.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads off the main thread and reports the outcome as one local broadcast, with the success
 * or the error action given to the constructor.
 */
public class Downloader {
    /**
     * Becomes the Intent action when a job's Task returns without throwing, so receivers must
     * register an IntentFilter with this exact string.
     */
    private String successAction;
    /**
     * Sent instead of the success action after any exception, with no extras.
     */
    private String errorAction;

    public Downloader(String successAction, String errorAction) {
        this.successAction = successAction;
        this.errorAction = errorAction;
    }

    /**
     * The success broadcast carries no message because the Task returns null; FileOutputStream
     * creates or overwrites filePath, but its folder must already exist.
     */
    public void startDownload(final String url, final String filePath) {
        start(new Task() {
            public String run() throws Exception {
                download(url, filePath);
                return null;
            }
        });
    }

    /**
     * The archive's entries are written into the folder of zipFilePath.
     */
    public void startDownloadAndUnzip(final String url, final String zipFilePath) {
        start(new Task() {
            public String run() throws Exception {
                download(url, zipFilePath);
                // Runs only after the download has been fully written, because unzip reads the
                // archive back from disk; if the download fails, unzip is skipped.
                unzip(zipFilePath);
                return null;
            }
        });
    }

    /**
     * The Last-Modified header of the answer goes with the success action as the extra "message".
     */
    public void getHTTPHeader(final String url) {
        start(new Task() {
            public String run() throws Exception {
                // HEAD fetches headers without a body; connect has already thrown for any status
                // but 200.
                HttpURLConnection connection = connect(url, "HEAD");
                String lastModified = connection.getHeaderField("Last-Modified");
                connection.disconnect();
                // Null when the server sends no such header, and then report sends the success
                // action without the extra.
                return lastModified;
            }
        });
    }

    /**
     * The work start runs on its background thread; throwing any Exception selects the error
     * action.
     */
    private interface Task {
        /**
         * Returns the message sent with the success action, or null.
         */
        String run() throws Exception;
    }

    /**
     * Each call starts a fresh thread, so jobs are not queued and may finish in any order.
     */
    private void start(final Task task) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // task.run() completes before report is called, so the success broadcast comes
                    // only after the whole job has ended.
                    report(successAction, task.run());
                } catch (Exception e) {
                    e.printStackTrace();
                    report(errorAction, null);
                }
            }
        }).start();
    }

    private HttpURLConnection connect(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // getResponseCode sends the request; any other code, including another 2xx such as 204,
        // throws: a 404 becomes "HTTP 404 for <url>" and then the error broadcast.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private void download(String url, String filePath) throws Exception {
        HttpURLConnection connection = connect(url, "GET");
        InputStream input = connection.getInputStream();
        write(input, new File(filePath));
        input.close();
        connection.disconnect();
    }

    private void unzip(String zipFilePath) throws Exception {
        // Entries are placed beside the archive: for /data/x/r.zip, the entry a/b.kml becomes
        // /data/x/a/b.kml.
        File folder = new File(zipFilePath).getParentFile();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Creates a file's folders even when the archive lists no directory entry for
                // them, or lists it later.
                file.getParentFile().mkdirs();
                // write reads the ZipInputStream only to the end of the current entry, where read
                // returns -1, so the next getNextEntry moves on to the following entry.
                write(zip, file);
            }
        }
        zip.close();
    }

    private void write(InputStream input, File file) throws Exception {
        OutputStream output = new FileOutputStream(file);
        // count may be less than the 8192-byte buffer, so only the first count bytes are written.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        // Closes only the output; the caller owns input, which keeps a zip stream open for its
        // next entry.
        output.close();
    }

    private void report(String action, String message) {
        Intent intent = new Intent(action);
        if (message != null) {
            intent.putExtra("message", message);
        }
        // Uses App's stored context, so App.onCreate must have run before any job reports.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }
}
