package com.rensatia.alicashier.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.SslSocketFactories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Fetches the app's update package from the URL the server named into the app's storage
 * (files/update/), on a thread of its own; the cashier is told when it is there or when it failed.
 */
public class AppUpdater {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppUpdater(Context context) {
        // The application context is kept, so the download thread and the posted toasts don't hold
        // an activity alive.
        this.context = context.getApplicationContext();
    }

    /** Where a package downloaded from the URL is kept. */
    public static File apkFile(Context context, String url) {
        // The file name is the URL's last path segment. A URL with no path, e.g. a bare host,
        // gives "update.apk".
        String name = Uri.parse(url).getLastPathSegment();
        return new File(new File(context.getFilesDir(), "update"), TextUtils.isEmpty(name) ? "update.apk" : name);
    }

    public void downloadApk(final String url) {
        // An empty URL means the server named no update.
        if (TextUtils.isEmpty(url)) {
            toast(R.string.about_up_to_date);
            return;
        }
        toast(R.string.update_downloading);
        // Network I/O can't run on the main thread. Results come back only through toast, which
        // posts to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = apkFile(context, url);
                // A non-200 answer, a timeout or a failed rename all arrive as IOException and end
                // in the failure toast.
                try {
                    download(url, file);
                    toast(R.string.update_downloaded);
                } catch (IOException e) {
                    file.delete();
                    toast(R.string.update_download_failed);
                }
            }
        }, "apk-download").start();
    }

    /** Written to a temporary file first, so a broken download never stands as the package. */
    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            // the server the app talks to is known by the certificate the app carries
            SSLSocketFactory factory = SslSocketFactories.createSslSocketFactory(context,
                    new int[]{R.raw.alicashiererver2017to2018});
            // Without the factory the connection keeps the platform's default trust.
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
        // Both timeouts are 30 s. Without them a stalled connection could hold the thread
        // indefinitely.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Creates files/update/ on first use. The result is not checked; a missing directory
            // shows up when the stream is opened.
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Only a complete copy is renamed into place. renameTo returns false rather than
            // throwing, so it is turned into an IOException.
            if (!part.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
        } finally {
            // The connection is released on success and failure alike.
            connection.disconnect();
        }
    }

    private void toast(final int resId) {
        // The download thread has no looper, so toasts are posted to the main handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
