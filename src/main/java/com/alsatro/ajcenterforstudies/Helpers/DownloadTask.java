package com.alsatro.ajcenterforstudies.Helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file at a URL on a background thread as soon as it is created, and saves it under
 * the URL's last path segment in the public Downloads folder.
 */
public class DownloadTask {

    public DownloadTask(Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                File file = new File(folder, Uri.parse(url).getLastPathSegment());
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    Log.e("DownloadTask", "Download failed: " + url, e);
                }
            }
        }).start();
    }
}
