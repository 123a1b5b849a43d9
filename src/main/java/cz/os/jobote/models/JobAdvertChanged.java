package cz.os.jobote.models;

/**
 * The id of an advert and the date it was last changed on the server (yyyy-MM-dd HH:mm:ss).
 */
public class JobAdvertChanged
{
	private int id;
	private String date;


	public JobAdvertChanged(int id, String date)
	{
		this.id = id;
		this.date = date;
	}


	public int getId()
	{
		return id;
	}


	public String getDate()
	{
		return date;
	}
}
