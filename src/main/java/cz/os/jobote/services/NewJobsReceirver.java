/*
 * Counts the server's advert ids that are missing from the local database and raises one
 * notification when the count is above zero. The work runs on a new thread while goAsync keeps the
 * broadcast open. The session token comes from the default preferences, and the same context is
 * used for the network call, the database and the notification.
 */
package cz.os.jobote.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import cz.os.jobote.R;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.JobAdvertTransferObject;
import cz.os.jobote.networking.NetworkManager;

import java.util.ArrayList;

/**
 * Woken by the alarm that UserSettingActivity sets. Asks the server for the advert ids off the
 * main thread and, when the server has jobs the phone has not stored, posts one notification
 * saying how many; tapping it opens the app.
 */
public class NewJobsReceirver extends BroadcastReceiver {

    /**
     * A fixed id, so a later notification replaces the one already shown instead of adding a
     * second.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // goAsync lets onReceive return at once while the broadcast stays pending; the worker
        // thread releases it with finish at its end.
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            // Without a stored token, null is passed on to the request.
            String sessionToken = PreferenceManager.getDefaultSharedPreferences(context).getString("prefJoboteSessionToken", null);
            JobAdvertTransferObject jto = NetworkManager.getAllAdvertsJsonRPC(context, sessionToken);
            // On a null answer, counting and notifying are both skipped, and only finish runs.
            if (jto != null) {
                ArrayList<Integer> storedJobsIDS = new DatabaseHandler(context).getAllJobsIds();
                int newJobs = 0;
                // Each server id is looked up in the stored list. For example, server ids [1, 2,
                // 4, 5, 6] against stored [1, 2, 3, 4] give newJobs = 2. Stored ids that the
                // server no longer lists do not lower the count.
                for (int jobId : jto.jobIdIntegers) {
                    if (!storedJobsIDS.contains(jobId)) {
                        newJobs++;
                    }
                }
                if (newJobs > 0) {
                    // The app's own launch intent, wrapped with request code 0 and no flags;
                    // auto-cancel removes the notification once it is tapped.
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    Notification notification = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_action_important)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(newJobs + " " + context.getString(R.string.new_jobs_notification))
                            .setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
                            .setAutoCancel(true)
                            .build();
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
                }
            }
            // Reached on every path through the block above, whether or not a notification was
            // posted.
            pendingResult.finish();
        }).start();
    }
}
