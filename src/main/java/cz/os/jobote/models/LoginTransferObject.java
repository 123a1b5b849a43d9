package cz.os.jobote.models;

/**
 * The answer to a log-in or sign-up: the user, or the server's message.
 */
public class LoginTransferObject
{
	private User user;
	private String message;


	public LoginTransferObject(User user, String message)
	{
		this.user = user;
		this.message = message;
	}


	public User getUser()
	{
		return user;
	}


	public String getMessage()
	{
		return message;
	}
}
