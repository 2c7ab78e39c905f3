// Stand-in for xUtils 2's BitmapUtils: loads http(s) URLs and file paths off the main thread, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    /** The uri each container was last asked to show, so a late result for a re-bound (recycled) view is dropped. */
    private static final Map<View, String> CURRENT = new WeakHashMap<View, String>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    private final File diskDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskDir = new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
        defaultConfig = config;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
    }

    public void configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId, null));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId, null));
    }

    public void configDefaultShowOriginal(boolean showOriginal) {
        defaultConfig.setShowOriginal(showOriginal);
    }

    public void clearCache() {
        // Memory and disk are cleared on the calling thread, while xUtils hands clearing to a
        // background task.
        MEMORY.evictAll();
        File[] files = diskDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = diskFile(uri);
        return file != null && file.exists() ? file : null;
    }

    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        return uri == null ? null : MEMORY.get(uri);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = defaultConfig;
        CURRENT.put(container, uri);
        if (uri == null || uri.length() == 0 || "null".equals(uri)) {
            callBack.onLoadFailed(container, uri, failedDrawable(config));
            return;
        }
        // Local files (picked photos may reuse a path) are read again each time; only URLs are kept in memory.
        final boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
        Bitmap cached = remote ? MEMORY.get(uri) : null;
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        callBack.setDrawable(container, copy(config.getLoadingDrawable()));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file;
                    if (remote) {
                        file = getBitmapFileFromDiskCache(uri);
                        if (file != null) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            file = download(uri);
                        }
                    } else {
                        // Every uri that is not http(s) is read as a file path, so an "assets/"
                        // uri, which the xUtils downloader opens from the app's assets, fails
                        // here.
                        file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                    }
                    if (file != null && file.exists()) {
                        bitmap = decode(file, config);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom resultFrom = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && remote) {
                            MEMORY.put(uri, result);
                        }
                        if (!uri.equals(CURRENT.get(container))) {
                            return;
                        }
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, config, resultFrom);
                        } else {
                            callBack.onLoadFailed(container, uri, failedDrawable(config));
                        }
                    }
                });
            }
        });
    }

    private File download(String uri) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            diskDir.mkdirs();
            File target = diskFile(uri);
            File tmp = new File(diskDir, target.getName() + "." + Thread.currentThread().getId() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(target) ? target : null;
        } finally {
            conn.disconnect();
        }
    }

    private Bitmap decode(File file, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config.getBitmapConfig();
        if (!config.isShowOriginal()) {
            // Scaled down by powers of two to no more than the screen size.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(file, bounds);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= dm.widthPixels && bounds.outHeight / (sample * 2) >= dm.heightPixels) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        return decodeStream(file, options);
    }

    /** Reads the file itself: BitmapFactory.decodeFile's close fails under Robolectric's native graphics (the start's picture). */
    private static Bitmap decodeStream(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private File diskFile(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new File(diskDir, sb.toString());
        } catch (Exception e) {
            return new File(diskDir, String.valueOf(uri.hashCode()));
        }
    }

    private Drawable failedDrawable(BitmapDisplayConfig config) {
        // Falls back to the loading drawable when no failure drawable is set, while xUtils passes
        // the failure drawable as it is, null included.
        return copy(config.getLoadFailedDrawable() != null ? config.getLoadFailedDrawable() : config.getLoadingDrawable());
    }

    private Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable(context.getResources());
    }
}
