/*
 * Holds the account values handed to its constructor, with getters for the Facebook id, contact,
 * login and session values. The id, language, status and role are stored, but no getter here
 * returns them.
 */
package cz.os.jobote.models;

/**
 * A signed-in user with the session token the server gave.
 */
public class User
{
	private int id;
	private String fbid;
	private String username;
	private String name;
	private String phone;
	private String email;
	private String password;
	private String language;
	private String status;
	private String role;
	private String sessionToken;


	public User(int id, String fbid, String username, String name, String phone, String email,
			String password, String language, String status, String role, String sessionToken)
	{
		this.id = id;
		this.fbid = fbid;
		this.username = username;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.password = password;
		this.language = language;
		this.status = status;
		this.role = role;
		this.sessionToken = sessionToken;
	}


	public String getFbid()
	{
		return fbid;
	}


	public String getUsername()
	{
		return username;
	}


	public String getName()
	{
		return name;
	}


	public String getPhone()
	{
		return phone;
	}


	public String getEmail()
	{
		return email;
	}


	public String getPassword()
	{
		return password;
	}


	/**
	 * AppTest.signIn copies this value into the prefJoboteSessionToken preference; a guest log-in
	 * stores the literal string "null" there instead.
	 */
	public String getSessionToken()
	{
		return sessionToken;
	}
}
