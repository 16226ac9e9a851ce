/*
 * Scheduled job that sets the UserFunctions reload flag when the dispatcher starts it and clears
 * the flag when the job is stopped. Returning false means the work finishes at once and a stopped
 * job is not retried.
 */
package com.valretra.isnsocial;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import library.UserFunctions;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";
    UserFunctions userFunctions=new UserFunctions();


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.e(TAG, "Performing long running task in scheduled job");
        Log.e("job",jobParameters.getTag());

            userFunctions.setReload(true);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {userFunctions.setReload(false);
        return false;
    }
}
