/*
 * Shows the preferences from R.xml.settings and keeps a repeating AlarmManager alarm, which
 * broadcasts to NewJobsReceirver, in step with an on/off checkbox and a frequency list in minutes.
 * Turning the checkbox on schedules the alarm at the stored frequency, and turning it off cancels
 * it. Changing the frequency while notifications are on cancels the alarm and schedules it again.
 * setAlarm and cancelAlarm share the single PendingIntent built in onCreate, so a cancel matches
 * what was set.
 */
package cz.os.jobote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import cz.os.jobote.services.NewJobsReceirver;

import java.util.Calendar;

/**
 * Activita, kde si muze uzivatel vybrat pokud mau zapnuty tak kolik minut a jestli vubec ma byt notifikacni serivce zapnuta.
 *
 */
public class UserSettingActivity extends PreferenceActivity {

    private PendingIntent pendingIntent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing getActionBar method is swallowed, so the screen still opens, only without the
        // up arrow.
        try {
            if (getActionBar() != null) {
                this.getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (NoSuchMethodError e) {
        }

        addPreferencesFromResource(R.xml.settings);

        Intent alarmIntent = new Intent(UserSettingActivity.this, NewJobsReceirver.class);
        // Request code 0 and no flags give an equal PendingIntent for this intent each time, which
        // lets cancelAlarm remove an alarm set on an earlier visit.
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);

        final ListPreference notificationTimeout = (ListPreference) findPreference("notificaitonFrequency");
        final CheckBoxPreference notificationCheckbox = (CheckBoxPreference) findPreference("enableNotificationt");

        notificationCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the checkbox state; the frequency comes from the value the list has
                // already stored.
                Boolean newBool = (Boolean) newValue;
                if (newBool) {

                    try {
                        if (Integer.parseInt(notificationTimeout.getValue()) > 0) {
                            setAlarm(Integer.parseInt(notificationTimeout.getValue()));
                        } else {
                            // A stored frequency that is zero, negative or not numeric is replaced
                            // by the entry at index 4 before scheduling.
                            notificationTimeout.setValueIndex(4);
                            setAlarm(Integer.parseInt(notificationTimeout.getValue()));
                        }
                    } catch (NumberFormatException e) {
                        notificationTimeout.setValueIndex(4);
                        setAlarm(Integer.parseInt(notificationTimeout.getValue()));
                    }

                } else {
                    cancelAlarm();
                }
                // Returning true lets the preference save the new value.
                return true;
            }
        });

        notificationTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (notificationCheckbox.isChecked()) {
                    cancelAlarm();
                    // Uses newValue because the list still holds the old value while this listener
                    // runs.
                    setAlarm(Integer.parseInt((String) newValue));
                }
                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnState = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default: {
                returnState = super.onOptionsItemSelected(item);
            }
        }

        return returnState;
    }

    public void setAlarm(int minuteFrequency) {
        Calendar calendar = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast is due now and then about every minuteFrequency minutes; 15 gives 15
        // * 60 * 1000 = 900000 ms, and the exact timing is left to the system.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), minuteFrequency * 60 * 1000, pendingIntent);
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }



}
