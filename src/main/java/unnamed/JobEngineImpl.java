/*
 * Bridges JobServiceEngine callbacks to a JobIntentService. onStartJob stores the job parameters
 * and starts the service's processor, dequeueWork pulls queued work items out of those parameters
 * for the worker, and onStopJob clears them. dequeueWork and onStopJob both hold the lock, so once
 * onStopJob has cleared jobParams, later dequeueWork calls return null.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

public final class JobEngineImpl extends JobServiceEngine implements JobEngine {

    public final JobIntentService service;

    public final Object lock = new Object();

    /**
     * Null before the first onStartJob and after onStopJob; dequeueWork returns null in both
     * cases.
     */
    public JobParameters jobParams;

    public JobEngineImpl(JobIntentService provider) {
        super(provider);
        this.service = provider;
    }

    @Override
    public IBinder getEngineBinder() {
        return getBinder();
    }

    @Override
    public JobWorkItemCompat dequeueWork() {
        JobWorkItem dequeueWork;
        synchronized (this.lock) {
            if (this.jobParams == null) {
                return null;
            }
            dequeueWork = this.jobParams.dequeueWork();
        }
        if (dequeueWork != null) {
            // The extras class loader is set to the service's, so parcelables carried in the
            // intent can be unmarshalled with the app's classes.
            dequeueWork.getIntent().setExtrasClassLoader(this.service.getClassLoader());
            return new JobWorkItemWrapper(this, dequeueWork);
        }
        return null;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.jobParams = jobParameters;
        this.service.ensureProcessorRunningLocked(false);
        // Returning true tells the scheduler the job keeps running after this call returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // The stop result is taken before the parameters are cleared and is returned to the
        // scheduler, where true asks for the job to be rescheduled.
        boolean result = this.service.doStopCurrentWork();
        synchronized (this.lock) {
            this.jobParams = null;
        }
        return result;
    }
}
