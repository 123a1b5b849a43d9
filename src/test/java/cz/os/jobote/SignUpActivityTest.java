/*
 * Drives SignUpActivity's form. A new e-mail signs up, stores the e-mail, name and session token
 * in the preferences and opens MainActivity. Each form error, and an e-mail that is already
 * registered, gives a toast and starts nothing.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpActivityTest extends AppTest {

    /**
     * Sets name, e-mail, password and repeated password, then presses register, so each call is
     * one submission.
     */
    private static void fill(SignUpActivity activity, String name, String email, String password, String again) {
        ((EditText) activity.findViewById(R.id.loginNameEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextLoginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) activity.findViewById(R.id.password2EditText)).setText(again);
        activity.findViewById(R.id.registerToJoboteButton).performClick();
    }

    @Test
    public void signsUpAndOpensTheJobs() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // nanoTime makes the address new on each run, so the server doesn't already know it.
        String email = "new" + System.nanoTime() + "@example.com";
        fill(activity, "Nina New", email, "pass1", "pass1");
        waitForStart(MainActivity.class);
        assertEquals(email, prefs().getString("prefUserEmail", null));
        assertEquals("Nina New", prefs().getString("prefUserName", null));
        assertTrue(prefs().getString("prefJoboteSessionToken", "null").length() > 10);
        assertTrue(activity.isFinishing());

        // addUser receives the plain password. Reading the raw column back shows it is not stored
        // as typed.
        DatabaseHandler db = new DatabaseHandler(activity);
        db.addUser(new User(0, null, email, "Nina New", "", email, "pass1", "en", "active", "user", null));
        Cursor stored = db.getReadableDatabase().rawQuery("SELECT USER_PASSWORD FROM TABLE_USER_NAME", null);
        assertTrue(stored.moveToFirst());
        assertFalse(stored.getString(0).contains("pass1"));
        stored.close();
    }

    @Test
    public void formErrorsAndATakenEmail() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each submission breaks one rule and expects its own message, and none may open another
        // screen.
        fill(activity, "Nina", "nina-at-example", "a", "a");
        assertEquals("Invalid e-mail address", latestToast());
        fill(activity, "", "nina@example.com", "a", "a");
        assertEquals("Fill in your name", latestToast());
        fill(activity, "Nina", "nina@example.com", "a", "");
        assertEquals("Fill in both password fields", latestToast());
        fill(activity, "Nina", "nina@example.com", "a", "b");
        assertEquals("The passwords do not match", latestToast());
        assertNull(nextStartedActivity());

        // The refusal for a known e-mail is awaited. Afterwards the button must be enabled again
        // and the e-mail field visible, so the user can correct it.
        String email = signIn();
        fill(activity, "Nina", email, "a", "a");
        waitFor(() -> "An account with this e-mail already exists".equals(latestToast()));
        waitFor(() -> activity.findViewById(R.id.registerToJoboteButton).isEnabled());
        assertTrue(visible(activity.findViewById(R.id.editTextLoginEmail)));
        assertNull(nextStartedActivity());
    }
}
