package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (see FirebaseJobDispatcher). A job set
 * no trigger or constraint runs at once: its JobService is started with ACTION_EXECUTE and the
 * job's tag.
 */
public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        context.startService(intent);
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
