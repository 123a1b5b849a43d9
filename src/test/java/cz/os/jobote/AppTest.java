package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cz.os.jobote.models.LoginTransferObject;
import cz.os.jobote.networking.NetworkManager;

import jobserver.JobServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: one job server per JVM on a free port with a copy of the data file, whose
 * address the app reads from the system property jobote.api.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        if (System.getProperty("jobote.api.url") == null) {
            try {
                Path data = Files.createTempFile("jobs", ".json");
                Files.copy(Paths.get("stubs/jobserver/jobs.json"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.setProperty("jobote.test.data", data.toString());
                System.setProperty("jobote.api.url", new JobServer(data, 0).url());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new account on the server, with the prefs a log-in leaves (help dialog already seen). */
    static String signIn() {
        String email = "user" + System.nanoTime() + "@example.com";
        LoginTransferObject lto = NetworkManager.registerJsonRPC("Tester", email, "secret", "en");
        prefs().edit().putString("prefUserEmail", email).putString("prefUserName", "Tester")
                .putString("prefJoboteSessionToken", lto.getUser().getSessionToken())
                .putBoolean("showHelpDialog", false).commit();
        return email;
    }

    /** The prefs a guest log-in leaves (help dialog already seen). */
    static void signInAsGuest() {
        prefs().edit().putString("prefJoboteSessionToken", "null").putBoolean("actualUserIsGuest", true)
                .putBoolean("showHelpDialog", false).commit();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent next(Class<?> activityClass) {
        Intent intent = nextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a background task to start the activity. */
    static Intent waitForStart(Class<?> activityClass) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStartedActivity()) != null);
        assertEquals(activityClass.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
