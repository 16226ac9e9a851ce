package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's Driver (see FirebaseJobDispatcher): what runs jobs. */
public interface Driver {
    int schedule(Job job);
}
