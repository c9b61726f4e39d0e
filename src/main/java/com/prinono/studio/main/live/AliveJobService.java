package com.prinono.studio.main.live;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * A periodic job that lets the system start the app's process now and then (every 15 minutes,
 * the shortest period it allows), so that the camera opens faster. The job itself has nothing to
 * do.
 */
public class AliveJobService extends JobService {
    static final int JOB_ID = 1001;
    static final long PERIOD_MS = 15 * 60 * 1000L;

    /**
     * Schedules the job unless it is already scheduled.
     */
    public static void scheduleAliveJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class))
                .setPeriodic(PERIOD_MS)
                .setPersisted(false)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
