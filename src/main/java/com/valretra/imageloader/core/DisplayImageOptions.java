/*
 * Holds one immutable set of display settings that ImageLoader reads through package-private
 * fields. The Builder's setters each store one value and return the builder for chaining, and
 * build copies them all into a new options object. Unset values default to resource 0, false, no
 * displayer, no delay, and ARGB_8888 bitmaps.
 */
package com.valretra.imageloader.core;

import android.graphics.Bitmap;

import com.valretra.imageloader.core.display.BitmapDisplayer;

/**
 * How one picture is shown: the pictures while loading, for an empty address and on failure, the
 * caches, the bitmap format, the displayer and a delay before loading.
 */
public class DisplayImageOptions {
    /**
     * ImageLoader shows this only when it is not 0.
     */
    final int imageOnLoading;
    final int imageForEmptyUri;
    final int imageOnFail;
    /**
     * Takes effect only when imageOnLoading is 0; the view is then emptied before the load.
     */
    final boolean resetViewBeforeLoading;
    /**
     * Controls both reading the memory cache before a load and storing the bitmap after it.
     */
    final boolean cacheInMemory;
    /**
     * When true, a downloaded file is kept under a name taken from the address and reused; when
     * false, every load downloads again and the temporary file is deleted.
     */
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    /**
     * Passed to BitmapFactory as the preferred decode config.
     */
    final Bitmap.Config bitmapConfig;
    /**
     * When null, the bitmap is set on the view as it is.
     */
    final BitmapDisplayer displayer;
    /**
     * Milliseconds the worker thread sleeps before loading; 0 or less means no sleep.
     */
    final int delayBeforeLoading;

    /**
     * Copying the values means later changes to the builder do not affect options already built.
     */
    private DisplayImageOptions(Builder b) {
        imageOnLoading = b.imageOnLoading;
        imageForEmptyUri = b.imageForEmptyUri;
        imageOnFail = b.imageOnFail;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        considerExifParams = b.considerExifParams;
        bitmapConfig = b.bitmapConfig;
        displayer = b.displayer;
        delayBeforeLoading = b.delayBeforeLoading;
    }

    public static class Builder {
        private int imageOnLoading;
        private int imageForEmptyUri;
        private int imageOnFail;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        /**
         * The only default that is not zero, false or null.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private BitmapDisplayer displayer;
        private int delayBeforeLoading;

        public Builder showImageOnLoading(int imageRes) { imageOnLoading = imageRes; return this; }
        public Builder showImageForEmptyUri(int imageRes) { imageForEmptyUri = imageRes; return this; }
        public Builder showImageOnFail(int imageRes) { imageOnFail = imageRes; return this; }
        public Builder resetViewBeforeLoading(boolean reset) { resetViewBeforeLoading = reset; return this; }
        public Builder cacheInMemory(boolean cache) { cacheInMemory = cache; return this; }
        public Builder cacheOnDisk(boolean cache) { cacheOnDisk = cache; return this; }
        public Builder considerExifParams(boolean consider) { considerExifParams = consider; return this; }
        public Builder bitmapConfig(Bitmap.Config config) { bitmapConfig = config; return this; }
        public Builder displayer(BitmapDisplayer bitmapDisplayer) { displayer = bitmapDisplayer; return this; }
        public Builder delayBeforeLoading(int delayMillis) { delayBeforeLoading = delayMillis; return this; }

        /**
         * Each call returns a new object, so one builder can produce several option sets.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
