package com.valretra.imageloader.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.valretra.isnsocial.MemoryCache;
import com.valretra.isnsocial.R;
import com.valretra.isnsocial.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads http(s):// and drawable://<id> pictures on background threads and shows them on the main
 * thread, with the loading, empty and fail pictures of the options; keeps them in a MemoryCache
 * and, when asked, in files of the cache folder.
 */
public class ImageLoader {
    private static final String DRAWABLE = "drawable://";
    /**
     * Created lazily by getInstance.
     */
    private static ImageLoader instance;

    /**
     * Keyed by the image address.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    // The address each view must show last, so a recycled row never gets an older picture.
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Allows at most three loads at once; daemon threads do not keep the process alive on their
     * own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * The main looper makes posted results run on the thread that may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used whenever a caller passes null options.
     */
    private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
    private Context context;

    /**
     * Synchronized, so two first calls from different threads cannot create two loaders.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    /**
     * Only the context is taken; a later init replaces it.
     */
    public void init(ImageLoaderConfiguration configuration) {
        context = configuration.context;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null);
    }

    /** The bundled default picture: code 1 the men's, other codes the women's. */
    public void DisplayImage2(int code, Activity activity, ImageView imageView) {
        // For example, code 1 shows slash2 and code 2 shows slash.
        displayImage(DRAWABLE + (code == 1 ? R.drawable.slash2 : R.drawable.slash), imageView, null);
    }

    public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options) {
        final DisplayImageOptions o = options != null ? options : defaultOptions;
        // This is recorded before any early return, so a null or empty address stored as "" also
        // makes a pending load for this view discard its result.
        views.put(imageView, uri == null ? "" : uri);
        if (uri == null || uri.length() == 0) {
            imageView.setImageResource(o.imageForEmptyUri);
            return;
        }
        // The memory cache is read only when the options allow it, and a hit is shown
        // synchronously.
        Bitmap cached = o.cacheInMemory ? memoryCache.get(uri) : null;
        if (cached != null) {
            show(cached, imageView, o);
            return;
        }
        // A loading picture takes precedence over resetViewBeforeLoading.
        if (o.imageOnLoading != 0)
            imageView.setImageResource(o.imageOnLoading);
        else if (o.resetViewBeforeLoading)
            imageView.setImageDrawable(null);
        // This prefers the context from init and otherwise falls back to the view's application
        // context.
        final Context c = context != null ? context : imageView.getContext().getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (o.delayBeforeLoading > 0)
                    SystemClock.sleep(o.delayBeforeLoading);
                // Runs on the worker thread; it never touches the view.
                final Bitmap bitmap = load(c, uri, o);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even if the view has moved on, so a later request for the same
                        // address hits the cache.
                        if (bitmap != null && o.cacheInMemory)
                            memoryCache.put(uri, bitmap);
                        // If a row asked for A and then B, A's result arrives while views holds B
                        // and is dropped.
                        if (!uri.equals(views.get(imageView)))
                            return;
                        if (bitmap != null)
                            show(bitmap, imageView, o);
                        else
                            imageView.setImageResource(o.imageOnFail);
                    }
                });
            }
        });
    }

    /**
     * A set displayer replaces the plain setImageBitmap.
     */
    private void show(Bitmap bitmap, ImageView imageView, DisplayImageOptions o) {
        if (o.displayer != null)
            o.displayer.display(bitmap, imageView);
        else
            imageView.setImageBitmap(bitmap);
    }

    /** The picture at uri, or null when it can't be had. Runs off the main thread. */
    private Bitmap load(Context c, String uri, DisplayImageOptions o) {
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = o.bitmapConfig;
        // Non-null only after a download starts; finally deletes it.
        File tmp = null;
        try {
            if (uri.startsWith(DRAWABLE))
                return BitmapFactory.decodeResource(c.getResources(), Integer.parseInt(uri.substring(DRAWABLE.length())), decode);
            // The file name is the address's hash code in hex, inside the app's cache folder.
            File file = new File(c.getCacheDir(), "img" + Integer.toHexString(uri.hashCode()));
            // The download is skipped only when the disk cache is on and the file already exists.
            if (!o.cacheOnDisk || !file.exists()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                // Both timeouts are 20 s; a timeout throws and so returns null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                // Any status other than 200 gives null, and the fail picture is shown.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    return null;
                }
                // Downloading to a temporary file means a partial download never sits under the
                // cache name.
                tmp = File.createTempFile("img", null, c.getCacheDir());
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(tmp);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                conn.disconnect();
                // Without the disk cache the picture is decoded from the temporary file, and
                // finally deletes it. With the disk cache it is renamed, and a failed rename
                // returns null.
                if (!o.cacheOnDisk)
                    file = tmp;
                else if (!tmp.renameTo(file))
                    return null;
            }
            // After a successful rename, the delete in finally finds nothing at the old path.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
            // An undecodable file is deleted, so the next request downloads it again.
            if (bitmap == null)
                file.delete();
            else if (o.considerExifParams)
                bitmap = rotateAsExif(bitmap, file);
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, which the main thread turns into imageOnFail.
            return null;
        } finally {
            if (tmp != null)
                tmp.delete();
        }
    }

    /**
     * Rotates the bitmap by its file's EXIF orientation; an unreadable EXIF returns the bitmap
     * unchanged.
     */
    private static Bitmap rotateAsExif(Bitmap bitmap, File file) {
        int orientation;
        try {
            orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (java.io.IOException e) {
            return bitmap;
        }
        // Only the three rotation values map to degrees; any other orientation gives 0.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap rotated about its origin, with filtering on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
