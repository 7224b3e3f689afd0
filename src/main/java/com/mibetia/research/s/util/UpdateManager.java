/*
 * The download runs on its own thread while a main-thread Handler carries progress and the outcome
 * back to the dialog; a volatile cancelled flag, set by the dialog's cancel button, is shared by
 * the two threads. The file goes to the app's external downloads folder, or to the cache when that
 * folder is unavailable, and is installed only when the download ends without being cancelled.
 */
package com.mibetia.research.s.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mibetia.research.s.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from its url with a progress dialog, then hands the file to the
 * system installer.
 */
public class UpdateManager {
    private final Context context;
    private final String url;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread by the cancel button and read by the download loop, hence
     * volatile so the loop sees the change.
     */
    private volatile boolean cancelled;

    public UpdateManager(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * A forced update cannot be cancelled: the dialog has no cancel button and ignores back.
     */
    public void showDownloadDialog(boolean isForce) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int padding = DensityUtil.dip2px(20);
        progressBar.setPadding(padding, padding, padding, padding);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("正在更新")
                .setView(progressBar)
                .setCancelable(false);
        if (!isForce) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> cancelled = true);
        }
        AlertDialog dialog = builder.show();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file takes its name from the url's last path segment, so a url ending in /app.apk
        // saves app.apk.
        File file = new File(dir == null ? context.getCacheDir() : dir, Uri.parse(url).getLastPathSegment());
        new Thread(() -> {
            try {
                download(file, progressBar);
                handler.post(() -> {
                    dialog.dismiss();
                    // Cancelling only stops the loop, which then returns normally, so this check
                    // keeps a partial file from being installed.
                    if (!cancelled) {
                        install(file);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> {
                    dialog.dismiss();
                    Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void download(File file, ProgressBar progressBar) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // getContentLength gives -1 when the server sends no length, which the progress step
            // below treats as unknown.
            long total = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            int read;
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Percent done, e.g. 4,096,000 of 8,192,000 bytes gives 50; done is a long, so
                // done * 100 does not overflow on large files, and with no known length the bar
                // stays at 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // progress is a new local on each pass, so the lambda posts this pass's value, and
                // the bar is only touched on the main thread.
                handler.post(() -> progressBar.setProgress(progress));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File file) {
        // The file must lie in a folder the app's FileProvider shares under this authority, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI; NEW_TASK is needed when context
        // is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
