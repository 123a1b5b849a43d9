/*
 * Gathers as constants the key strings for the last login, guest flag, user profile fields, FB id
 * and name, and session token. The string, not the constant's name, is the key, so editing one
 * loses access to values saved under it.
 */
package cz.os.jobote.prefs;

public class PreferencesNames
{
    public static final String LAST_LOGIN = "last_login_time";
    public static final String USER_IS_GUEST = "actualUserIsGuest";
    public static final String USER_EMAIL = "prefUserEmail";
    public static final String USER_NAME = "prefUserName";
    public static final String USER_TEL_NUMBER = "prefUserTelNumber";
    public static final String USER_PASSWORD = "prefUserPassword";
    public static final String USER_FB_ID = "prefFBID";
    public static final String USER_FB_NAME = "prefFBName";
    public static final String JOBOTE_TOKEN = "prefJoboteSessionToken";
}
