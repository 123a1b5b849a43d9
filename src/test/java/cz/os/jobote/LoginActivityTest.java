/*
 * Exercises each way into the app from the login screen: the plain form, e-mail and password,
 * Facebook through the Session.signInForTest hook, guest, stored sessions, and the back-key
 * dialog. Each test expects either that MainActivity is started and the right preferences are
 * saved, or that the form stays usable with nothing started.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.Session;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTest {

    private LoginActivity start() {
        // setup runs the activity through create, start and resume, so any automatic forwarding
        // has already been tried when it returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and presses the login button. The validation toasts are asserted right
     * after it, while server answers need waitFor.
     */
    private static void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.loginNameEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginToJoboteButton).performClick();
    }

    @After
    public void signOutOfFacebook() {
        // Runs after every test with nulls, so a Facebook account set in one test does not carry
        // into the next.
        Session.signInForTest(null, null, null);
    }

    @Test
    public void launcherOpensTheLoginForm() {
        LoginActivity activity = start();
        assertTrue(visible(activity.findViewById(R.id.loginNameEditText)));
        assertTrue(visible(activity.findViewById(R.id.loginToJoboteButton)));
        assertFalse(visible(activity.findViewById(R.id.loginProgressBar)));
        // With empty preferences nothing is forwarded, and the form waits for input.
        assertNull(nextStartedActivity());
    }

    @Test
    public void logsInWithEmailAndPassword() {
        // Registers the account on the server, then clears the preferences so the form alone must
        // log in.
        String email = signIn();
        prefs().edit().clear().commit();
        LoginActivity activity = start();
        type(activity, email, "secret");
        waitForStart(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(email, prefs().getString("prefUserEmail", null));
        // A successful log-in stores the password and a positive last_login_time, which the
        // stored-session tests below depend on.
        assertEquals("secret", prefs().getString("prefUserPassword", null));
        assertTrue(prefs().getLong("last_login_time", 0) > 0);
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheForm() {
        LoginActivity activity = start();
        // The e-mail is checked before the password, and each empty field gives its toast without
        // any waiting.
        type(activity, "", "x");
        assertEquals("Fill in your e-mail", latestToast());
        type(activity, "nobody@example.com", "");
        assertEquals("Fill in your password", latestToast());
        type(activity, "nobody@example.com", "wrong");
        // A wrong password needs a server answer, so the test polls until the toast shows and the
        // password frame is back; no session token is saved.
        waitFor(() -> "Wrong e-mail or password".equals(latestToast())
                && visible(activity.findViewById(R.id.frameLayoutPassword)));
        assertFalse(visible(activity.findViewById(R.id.loginProgressBar)));
        assertNull(prefs().getString("prefJoboteSessionToken", null));
    }

    @Test
    public void logsInWithFacebook() {
        // nanoTime gives each run its own e-mail address.
        Session.signInForTest("fb-77", "Fiona Fb", "fiona" + System.nanoTime() + "@example.com");
        LoginActivity activity = start();
        activity.findViewById(R.id.loginViaFB).performClick();
        waitForStart(MainActivity.class);
        assertEquals("fb-77", prefs().getString("prefFBID", null));
        assertEquals("Fiona Fb", prefs().getString("prefFBName", null));
    }

    @Test
    public void facebookWithoutAccountBringsTheFormBack() {
        LoginActivity activity = start();
        // No Facebook account is set here, so the click brings the Facebook frame back with the
        // progress bar hidden and the login button still enabled. The form then still logs in.
        activity.findViewById(R.id.loginViaFB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(activity.findViewById(R.id.frameLayoutLogInViaFb)));
        assertFalse(visible(activity.findViewById(R.id.loginProgressBar)));
        assertNull(nextStartedActivity());
        assertTrue(activity.findViewById(R.id.loginToJoboteButton).isEnabled());
        type(activity, signIn(), "secret");
        waitForStart(MainActivity.class);
    }

    @Test
    public void logsInAsGuest() {
        LoginActivity activity = start();
        activity.findViewById(R.id.loginasGuestBtn).performClick();
        next(MainActivity.class);
        assertEquals("null", prefs().getString("prefJoboteSessionToken", null));
        assertTrue(prefs().getBoolean("actualUserIsGuest", false));
    }

    @Test
    public void storedSessionsGoOnByThemselves() {
        // A guest flag with an empty e-mail forwards to the main screen as soon as the activity
        // starts.
        prefs().edit().putString("prefUserEmail", "").putBoolean("actualUserIsGuest", true).commit();
        start();
        next(MainActivity.class);

        // A last_login_time from just now hides the form and delays forwarding. Nothing starts at
        // once, and MainActivity follows after 1.5 seconds of looper time.
        prefs().edit().clear().putString("prefUserEmail", "a@example.com")
                .putLong("last_login_time", System.currentTimeMillis()).commit();
        LoginActivity young = start();
        assertFalse(visible(young.findViewById(R.id.frameLayoutUseName)));
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(MainActivity.class);
    }

    @Test
    public void oldSessionsLogInAgain() {
        String email = signIn();
        // A last_login_time of 1 counts as old, so the activity logs in again with the stored
        // password and saves a newer time.
        prefs().edit().putString("prefUserPassword", "secret").putLong("last_login_time", 1).commit();
        start();
        waitForStart(MainActivity.class);
        assertTrue(prefs().getLong("last_login_time", 0) > 1);

        // A stored Facebook user (e-mail with an "fb" prefix, a Facebook id and a name, but no
        // log-in time) also logs in again, and its Facebook id is kept.
        prefs().edit().clear().putString("prefUserEmail", "fb" + email).putString("prefFBID", "fb-88")
                .putString("prefFBName", "Frank Fb").commit();
        start();
        waitForStart(MainActivity.class);
        assertEquals("fb-88", prefs().getString("prefFBID", null));
        assertTrue(prefs().getLong("last_login_time", 0) > 0);
    }

    @Test
    public void backAsksWhetherToClose() {
        LoginActivity activity = start();
        // The back key goes through onKeyDown. The activity finishes only after the positive
        // button is pressed and the looper runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close Jobote?", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
