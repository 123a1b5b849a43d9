package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherOpensTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(visible(activity.findViewById(R.id.loginNameEditText)));
        assertTrue(visible(activity.findViewById(R.id.loginToJoboteButton)));
        assertEquals("", ((EditText) activity.findViewById(R.id.passwordEditText)).getText().toString());
    }
}
