package cz.os.jobote.models;

/**
 * A company's position with its label.
 */
public class CompanyLonLats
{
	private float lon;
	private float lat;
	private String name;


	public CompanyLonLats(float lon, float lat, String name)
	{
		this.lon = lon;
		this.lat = lat;
		this.name = name;
	}
}
