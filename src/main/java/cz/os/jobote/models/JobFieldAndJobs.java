/*
 * Holds one job id paired with one job field id as a mutable value. The constructor and setters
 * store the ints without any checks.
 */
package cz.os.jobote.models;

/**
 * Links a specific job to a specific job field.
 */
public class JobFieldAndJobs
{
	private int jobId;
	private int jobFieldId;
	
	
	public JobFieldAndJobs(int jobId, int jobFieldId)
	{
		this.jobId = jobId;
		this.jobFieldId = jobFieldId;
	}


	public int getJobId()
	{
		return jobId;
	}


	public void setJobId(int jobId)
	{
		this.jobId = jobId;
	}


	public int getJobFieldId()
	{
		return jobFieldId;
	}


	public void setJobFieldId(int jobFieldId)
	{
		this.jobFieldId = jobFieldId;
	}
}
