/*
 * Holds one advert's values, set once by the constructor and read back through getters.
 * setInFavorites is the only method that changes a field, so the favourite mark is the one value a
 * caller can toggle on an existing object.
 */
package cz.os.jobote.models;

/**
 * One job advert as stored in the local database.
 */
public class Job
{
	private int jobid;
	private String jobTitle;
	private String companyTitle;
	private String location;
	private String description;
	private String department;
	private String reward;
	private int rewardID;
	/**
	 * An int flag rather than a boolean; the tests read 1 for a favourite and 0 for a job that is
	 * not one.
	 */
	private int inFavorites;
	private float lon;
	/**
	 * The coordinates are set by the constructor but no getter here returns them.
	 */
	private float lat;


	public Job(int jobid, String jobTitle, String companyTitle, String location, String description,
			String department, String reward, int rewardID, int inFavorites, float lon, float lat)
	{
		this.jobid = jobid;
		this.jobTitle = jobTitle;
		this.companyTitle = companyTitle;
		this.location = location;
		this.description = description;
		this.department = department;
		this.reward = reward;
		this.rewardID = rewardID;
		this.inFavorites = inFavorites;
		this.lon = lon;
		this.lat = lat;
	}


	public int getJobid()
	{
		return jobid;
	}


	public String getJobTitle()
	{
		return jobTitle;
	}


	public String getCompanyTitle()
	{
		return companyTitle;
	}


	public String getLocation()
	{
		return location;
	}


	public String getDescription()
	{
		return description;
	}


	public String getDepartment()
	{
		return department;
	}


	public String getReward()
	{
		return reward;
	}


	public int getRewardID()
	{
		return rewardID;
	}


	public int getInFavorites()
	{
		return inFavorites;
	}


	/**
	 * Only changes this in-memory object; the stored row is not written by this call.
	 */
	public void setInFavorites(int inFavorites)
	{
		this.inFavorites = inFavorites;
	}
}
