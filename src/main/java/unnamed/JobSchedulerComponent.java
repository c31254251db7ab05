package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public final class JobSchedulerComponent extends JobComponentBase {
  public JobSchedulerComponent(Context context, ComponentName component, final int jobId) {
    super(component);
    setJobId(jobId);
    // An override deadline of zero lets the job run without waiting.
    new JobInfo.Builder(jobId, this.component).setOverrideDeadline(0L).build();
    JobScheduler jobScheduler = (JobScheduler)context.getApplicationContext().getSystemService("jobscheduler");
  }
}
