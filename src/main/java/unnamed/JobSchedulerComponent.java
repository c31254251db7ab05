/*
 * Job component that builds a JobInfo for the given id and target component and keeps the app's
 * JobScheduler.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public final class JobSchedulerComponent extends JobComponentBase {
  public final JobInfo jobInfo;
  public final JobScheduler jobScheduler;

  public JobSchedulerComponent(Context context, ComponentName component, final int jobId) {
    super(component);
    setJobId(jobId);
    // A zero override deadline lets the scheduler run the job without any delay.
    jobInfo = new JobInfo.Builder(jobId, this.component).setOverrideDeadline(0L).build();
    // The service is fetched through the application context rather than the context passed in.
    jobScheduler = (JobScheduler)context.getApplicationContext().getSystemService("jobscheduler");
  }
}
