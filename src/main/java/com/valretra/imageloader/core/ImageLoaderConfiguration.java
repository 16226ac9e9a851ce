package com.valretra.imageloader.core;

import android.content.Context;

/**
 * What the loader needs to run: the application context, for the resources of drawable:// pictures
 * and the cache folder.
 */
public class ImageLoaderConfiguration {
    final Context context;

    private ImageLoaderConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(context);
    }
}
