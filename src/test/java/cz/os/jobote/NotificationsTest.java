/*
 * Robolectric tests for the notification path: the settings screen that turns notifications on and
 * sets their frequency, the repeating alarm it schedules for NewJobsReceirver, the notification
 * that receiver posts, and NotificationService's toasts. Outcomes are read from the shadowed
 * AlarmManager, NotificationManager and shared preferences.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Job;
import cz.os.jobote.services.NewJobsReceirver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationsTest extends AppTest {

    /**
     * Shadow of the application's AlarmManager, whose scheduled alarms the settings test checks
     * after each click.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Clicks the row at position, passing it also as the row id and no view. It then idles the
     * main looper so the preference change, and any dialog it opens, is processed before the
     * caller asserts.
     */
    private static void clickSetting(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSetResetAndCancelTheAlarm() {
        UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();

        // Position 0 is the on/off switch. Turning it on schedules an alarm every 120 minutes,
        // which is 120 × 60 × 1000 = 7,200,000 ms, shown as "2 hours".
        clickSetting(list, 0);
        assertTrue(prefs().getBoolean("enableNotificationt", false));
        assertEquals(120 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
        Preference frequency = activity.findPreference("notificaitonFrequency");
        assertEquals("2 hours", frequency.getSummary());

        // Position 1 opens the frequency dialog. The expression 2 * i + 1 picks item 1 and then
        // item 3, which must show "15 minutes" and then "1 hour".
        String[] picks = {"15 minutes", "1 hour"};
        for (int i = 0; i < picks.length; i++) {
            clickSetting(list, 1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2 * i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(picks[i], frequency.getSummary());
        }
        // The value is stored in minutes. After two changes there is still exactly one alarm, at
        // 3,600,000 ms, so each change replaces the alarm instead of adding one. Its PendingIntent
        // targets NewJobsReceirver.
        assertEquals("60", prefs().getString("notificaitonFrequency", null));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(60 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
        assertEquals(NewJobsReceirver.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Switching off must cancel the alarm.
        clickSetting(list, 0);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void receiverNotifiesOfJobsThePhoneHasNot() {
        signIn();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addJobToDB(new Job(1, "Java developer", "Acme Software", "Praha", "", "[1]", "", 0, 0, 0, 0));
        db.addJobToDB(new Job(2, "Sales manager", "Nordic Trade", "Brno", "", "[2]", "", 0, 0, 0, 0));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The broadcast runs the receiver directly, without waiting for an alarm. The notification
        // is awaited with waitFor. Its text must count 2 jobs, and tapping it must open
        // LoginActivity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), NewJobsReceirver.class));
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("2 new jobs are waiting for you", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void notificationServiceRunsUntilStopped() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // onStartCommand is called by hand with flags 0 and start id 1. The service must ask for
        // its intent to be redelivered, and each toast text is compared exactly.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(new Intent(), 0, 1));
        assertEquals("My Service Started", latestToast());
        service.destroy();
        assertEquals("MyService Stopped", latestToast());
    }
}
