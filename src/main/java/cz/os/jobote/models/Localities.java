package cz.os.jobote.models;

/**
 * A locality with the number of stored jobs in it.
 */
public class Localities
{
	private int count;
	private String name;


	public Localities(int count, String name)
	{
		this.count = count;
		this.name = name;
	}


	public int getCount()
	{
		return count;
	}


	public String getName()
	{
		return name;
	}
}
