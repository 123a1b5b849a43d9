package cz.os.jobote.models;

/**
 * A job field (department) with the number of stored jobs in it.
 */
public class JobField
{
	private int id;
	private String nazev;
	private int count;


	public JobField(int id, String nazev, int count)
	{
		this.id = id;
		this.nazev = nazev;
		this.count = count;
	}


	public int getId()
	{
		return id;
	}


	public String getNazev()
	{
		return nazev;
	}


	public int getCount()
	{
		return count;
	}
}
