/*
 * Binds each favorite Job to a reusable list row and handles the row's controls. Unchecking the
 * favorites box writes the flag to the database and drops the job from the shared values list.
 * Tapping the row, header or details button opens JobDetailActivity with the job's fields. The
 * share button starts GetLinkTask, which shows a spinner, fetches a share link off the UI thread
 * and posts showShareDialog back to it. That path relies on the activity passed to the
 * four-argument constructor and on barProgressDialog, which displayProgressBar creates,
 * setProgressBarMessage updates and hideProgressBar dismisses.
 */
package cz.os.jobote.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.os.jobote.FacebookShareActivity;
import cz.os.jobote.JobDetailActivity;
import cz.os.jobote.MainActivity;
import cz.os.jobote.R;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Job;
import cz.os.jobote.networking.NetworkManager;

import java.util.List;

public class DetailListArrayAdapterFavorites extends ArrayAdapter {

    private final Context context;
    /**
     * Rows read by position in getView, in the click listeners and in GetLinkTask; removing an
     * entry shifts every later position down by one.
     */
    private List<Job> values;
    private final int resourceForRow;
    /**
     * Supplies the UI thread for runOnUiThread and the window for the progress dialog; only the
     * four-argument constructor sets it.
     */
    private Activity activity;

    /**
     * One field shared by every GetLinkTask; each displayProgressBar call overwrites it with a new
     * dialog.
     */
    private ProgressDialog barProgressDialog;
    private final LayoutInflater mLayoutInflater;

    /**
     * Takes a row position as its only parameter and yields the share URL from NetworkManager, or
     * null when none was found.
     */
    private class GetLinkTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog exists
            // before any message is posted to it.
            displayProgressBar();

        }

        @Override
        protected String doInBackground(Integer... params) {

            // doInBackground runs off the UI thread, so every dialog change goes through
            // runOnUiThread in setProgressBarMessage.
            setProgressBarMessage(context.getString(R.string.loading_url_from_server));
            // Yields null when no session token has been stored under this key.
            String sessionToken = PreferenceManager.getDefaultSharedPreferences(context).
                    getString("prefJoboteSessionToken", null);
            // Reads the reward and job ids from the row at the moment the task runs, not when the
            // button was tapped.
            String shareURL = NetworkManager.getShareLink(context, sessionToken, values.get(params[0]).getRewardID(), values.get(params[0]).getJobid());
            setProgressBarMessage(shareURL);
            // Posts the dialog to the UI thread; a null URL makes showShareDialog show a toast
            // instead.
            showShareDialogThread(params[0], shareURL);

            return shareURL;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground returns, so the spinner stays up for the
            // whole network call.
            hideProgressBar();
        }
    }


    /**
     * Uses a different row layout and leaves values, activity and mLayoutInflater unset, while
     * getCount, getView and sharing all read them.
     */
    public DetailListArrayAdapterFavorites(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resourceForRow = R.layout.job_group_list_row_detail_dark;
        mLayoutInflater = null;
    }

    /**
     * Keeps the caller's list and activity and builds the inflater that getView uses for new rows.
     */
    public DetailListArrayAdapterFavorites(Context context, int resource, List<Job> values, Activity thisActivity) {
        super(context, resource, values);
        this.context = context;
        this.activity = thisActivity;
        this.values = values;
        this.resourceForRow = R.layout.job_group_list_row_detail_final;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts from values directly, so the row count follows any removal made by the favorites
        // listener.
        return values.size();
    }

    @Override
    public Job getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes when an earlier row is removed.
        return position;
    }

    /**
     * Holds the row's view lookups so a recycled row skips findViewById; stored as the row view's
     * tag.
     */
    public class DetailViewHolder {
        TextView jobTitleView;
        TextView localityTextView;
        TextView moneyTextView;
        TextView companyTextView;
        RelativeLayout relativeLayout;
        Button shareBtn;
        Button detailsBtn;
        CheckBox favoritesCheckBox;
        LinearLayout detailListRowLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder Pattern is used to gain better scroll performance

        final DetailViewHolder detailViewHolder;
        // A null convertView means no row is free for reuse, so one is inflated and its views are
        // looked up once.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(resourceForRow, parent, false);
            detailViewHolder = new DetailViewHolder();
            detailViewHolder.jobTitleView = (TextView) convertView.findViewById(R.id.textViewRowTitle);
            detailViewHolder.localityTextView = (TextView) convertView.findViewById(R.id.textViewPopisPozice);
            detailViewHolder.moneyTextView = (TextView) convertView.findViewById(R.id.moneyTextView);
            detailViewHolder.companyTextView = (TextView) convertView.findViewById(R.id.companyTextView);
            detailViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.jobTitleHeaderLinearLayout);
            detailViewHolder.shareBtn = (Button) convertView.findViewById(R.id.button2);
            detailViewHolder.detailsBtn = (Button) convertView.findViewById(R.id.detailsButton);
            detailViewHolder.favoritesCheckBox = (CheckBox) convertView.findViewById(R.id.checkBoxFavorites);
            // A TextView must be selected for a marquee ellipsize to scroll, in case the layout
            // uses one.
            detailViewHolder.jobTitleView.setSelected(true);
            detailViewHolder.detailListRowLayout = (LinearLayout) convertView.findViewById(R.id.detailListRowLayoutId);

            convertView.setTag(detailViewHolder);
        } else {
            // A recycled row already carries its holder in the tag set when it was first inflated.
            detailViewHolder = ((DetailViewHolder) convertView.getTag());
        }

        detailViewHolder.jobTitleView.setText(values.get(position).getJobTitle());
        detailViewHolder.localityTextView.setText(values.get(position).getLocation());
        detailViewHolder.moneyTextView.setText(values.get(position).getReward() + "");
        detailViewHolder.companyTextView.setText(values.get(position).getCompanyTitle());

        // The stored flag is an int; toBoolean maps 0 to unchecked and any other value to checked.
        detailViewHolder.favoritesCheckBox.setChecked(toBoolean(values.get(position).getInFavorites()));


        notifyDataSetChanged();

        // Listeners are replaced on every bind and capture this call's position, so a recycled row
        // never acts on the job it showed before.
        detailViewHolder.favoritesCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHandler databaseHandler = new DatabaseHandler(context);
                // A CheckBox has already toggled when onClick runs, so isChecked is the state the
                // user just chose.
                int value = detailViewHolder.favoritesCheckBox.isChecked() ? 1 : 0;

                Log.i("Value", value + "");

                // The database is written before the in-memory job, so the stored flag changes
                // even if the list update that follows fails.
                databaseHandler.updateInFavorites(values.get(position).getJobid(), value);

                values.get(position).setInFavorites(value);

                notifyDataSetChanged();
                notifyDataSetInvalidated();

                // Only unchecking removes the row. With three rows, unchecking position 1 removes
                // that job and the former position 2 becomes position 1.
                if (value == 0) {
                    values.remove(position);
                    notifyDataSetChanged();

                    remove(this);

                    Toast.makeText(context, context.getString(R.string.removed_from_favorites_toast), Toast.LENGTH_LONG).show();
                }


            }
        });


        // The row body, the header and the details button each open JobDetailActivity with the
        // same seven extras, read from values at click time.
        detailViewHolder.detailListRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(context, JobDetailActivity.class);
                detailsIntent.putExtra("title", values.get(position).getJobTitle());
                detailsIntent.putExtra("jobID", values.get(position).getJobid());
                detailsIntent.putExtra("description", values.get(position).getDescription());
                detailsIntent.putExtra("location", values.get(position).getLocation());
                detailsIntent.putExtra("reward", values.get(position).getReward());
                detailsIntent.putExtra("company", values.get(position).getCompanyTitle());
                detailsIntent.putExtra("rewardID", values.get(position).getRewardID());
                context.startActivity(detailsIntent);
            }
        });

        // Tapping the header opens the same detail screen as tapping the row body.
        detailViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(context, JobDetailActivity.class);
                detailsIntent.putExtra("title", values.get(position).getJobTitle());
                detailsIntent.putExtra("jobID", values.get(position).getJobid());
                detailsIntent.putExtra("description", values.get(position).getDescription());
                detailsIntent.putExtra("location", values.get(position).getLocation());
                detailsIntent.putExtra("reward", values.get(position).getReward());
                detailsIntent.putExtra("company", values.get(position).getCompanyTitle());
                detailsIntent.putExtra("rewardID", values.get(position).getRewardID());
                context.startActivity(detailsIntent);
            }
        });

        // The details button opens the same detail screen as the row body and the header.
        detailViewHolder.detailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailsIntent = new Intent(context, JobDetailActivity.class);
                detailsIntent.putExtra("title", values.get(position).getJobTitle());
                detailsIntent.putExtra("jobID", values.get(position).getJobid());
                detailsIntent.putExtra("description", values.get(position).getDescription());
                detailsIntent.putExtra("location", values.get(position).getLocation());
                detailsIntent.putExtra("reward", values.get(position).getReward());
                detailsIntent.putExtra("company", values.get(position).getCompanyTitle());
                detailsIntent.putExtra("rewardID", values.get(position).getRewardID());
                context.startActivity(detailsIntent);
            }
        });

        detailViewHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                                                             // Guest users get a toast and no network call; the
                                                             // flag defaults to false when it is absent.
                                                             if (sharedPreferences.getBoolean("actualUserIsGuest", false)) {
                                                                 Toast.makeText(context, context.getString(R.string.only_registered_user_can_share), Toast.LENGTH_LONG).show();
                                                             } else {
                                                                 // When offline, the tap does nothing and shows no
                                                                 // message.
                                                                 if (MainActivity.isOnline(context)) {
                                                                     GetLinkTask task = new GetLinkTask();
                                                                     // The row position becomes params[0] in
                                                                     // doInBackground.
                                                                     task.execute(position);
                                                                 }
                                                             }

                                                         }
                                                     }

        );

        // It will be rendered to screen.
        return convertView;
    }

    /**
     * Must run on the UI thread because it builds and shows a Dialog; GetLinkTask reaches it
     * through showShareDialogThread.
     */
    public void showShareDialog(final int position, final String url) {

        if (url != null) {

            // Built once here and used by the other-channel button; the Facebook listener rebuilds
            // the same text when clicked.
            final String headerMessage = values.get(position).getCompanyTitle() + " " + "is loking for " + values.get(position).getJobTitle() + ". " + "Apply today!" + " ";

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_dialog);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The window is moved to the bottom after show() has been called.
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            //Button that share on FB
            ImageButton shareFB = (ImageButton) dialog.findViewById(R.id.shareOnFB);
            shareFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String headerMessage = values.get(position).getCompanyTitle() + " " + "is loking for " + values.get(position).getJobTitle() + ". " + "Apply today!" + " ";

                    // FacebookShareActivity gets the URL and the header text as extras.
                    Intent shareIntent = new Intent(context, FacebookShareActivity.class);
                    shareIntent.putExtra("url", url);
                    shareIntent.putExtra("header_message", headerMessage);
                    context.startActivity(shareIntent);
                }
            });


            //Button that share on other channel except facebook
            ImageButton shareOtherImageButton = (ImageButton) dialog.findViewById(R.id.shareOtherImageButton);
            shareOtherImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the fixed "Jobote" string, the job title, the header text and the URL
                    // to NetworkManager.
                    NetworkManager.shareOtherType(context, "Jobote",
                            values.get(position).getJobTitle(), headerMessage, url);

                }
            });


        } else
            Toast.makeText(context, context.getString(R.string.cannot_found_link_4_sharing), Toast.LENGTH_LONG).show();
    }


    /**
     * Needs barProgressDialog to exist; onPreExecute creates it before doInBackground can call
     * this.
     */
    private void setProgressBarMessage(final CharSequence message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barProgressDialog.setMessage(message);
            }
        });
    }

    /**
     * Lets the background thread open the share dialog, which must be created on the UI thread.
     */
    private void showShareDialogThread(final int position, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareDialog(position, url);
            }
        });
    }

    private void displayProgressBar() {

        // A new dialog is created each time, owned by the activity rather than the adapter's
        // context.
        barProgressDialog = new ProgressDialog(activity);

        barProgressDialog.setTitle(context.getString(R.string.please_wait));
        barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
        barProgressDialog.show();
    }

    private void hideProgressBar() {
        // Dismisses whichever dialog the field holds at that moment.
        barProgressDialog.dismiss();
    }

    /**
     * Returns false for 0 and true for any other value, so -1 or 2 also count as in favorites; it
     * logs the mapping first.
     */
    public static boolean toBoolean(int pVal) {
        boolean value = (pVal == 0) ? false : true;
        Log.i("toboolean", pVal + "" + "=" + value);
        return pVal != 0 ? true : false;

    }

}
