/*
 * Drives the app's main screen: four action bar tabs kept in step with a ViewPager, a
 * swipe-to-refresh layout, an options menu and several dialogs. A refresh runs RefreshTask off the
 * UI thread. That task asks NetworkManager for the server's job ids and compares them with the ids
 * held by DatabaseHandler. It then passes the ids to insert, delete and update back to
 * NetworkManager, and rebuilds the adapters on the static list views of All, Loc and Dep from the
 * database. The session token stored under prefJoboteSessionToken in default shared preferences is
 * read by the menu, logout, refresh and company link code. clearLoggedUserInfos wipes those
 * preferences, cancels the new-jobs alarm, empties the jobs table and returns to LoginActivity.
 */
package cz.os.jobote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.internal.view.SupportMenuInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import cz.os.jobote.adapters.DepartmentArrayAdapter;
import cz.os.jobote.adapters.DetailListArrayAdapter;
import cz.os.jobote.adapters.LocalityArrayAdapter;
import cz.os.jobote.adapters.TabPagerAdapter;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.fragments.All;
import cz.os.jobote.fragments.Dep;
import cz.os.jobote.fragments.Loc;
import cz.os.jobote.models.Job;
import cz.os.jobote.models.JobAdvertChanged;
import cz.os.jobote.models.JobAdvertTransferObject;
import cz.os.jobote.models.JobField;
import cz.os.jobote.networking.NetworkManager;
import cz.os.jobote.services.NewJobsReceirver;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity  {

    private static ArrayList<JobField> jobfields;
    private Context context;
    private ViewPager Tab;
    private TabPagerAdapter TabAdapter;
    private ActionBar actionBar;

    private Activity activity;
    private String facebookID;
    /**
     * Default shared preferences, loaded in onCreate; holds the session token and the
     * showHelpDialog flag, and is cleared as a whole on logout.
     */
    private SharedPreferences prefs;
    private ProgressBar progressBarRefreshData;

    /**
     * Last refresh started by fillDataNew, kept so clearLoggedUserInfos can cancel it while it
     * runs; each new refresh replaces it.
     */
    private RefreshTask refreshTask;

    /**
     * Its spinner is the visible refresh indicator: displayProgressBar starts it and the end of
     * RefreshTask.doInBackground stops it.
     */
    public SwipeRefreshLayout swipeLayout;




    /**
     * Request code for the settings activity; onActivityResult only passes results on to the
     * superclass.
     */
    private static final int RESULT_SETTINGS = 1;
    private ProgressDialog barProgressDialog;

    private int test = 1000000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        progressBarRefreshData = (ProgressBar) findViewById(R.id.progressBarRefreshData);
        progressBarRefreshData.setVisibility(View.GONE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        activity = this;
        jobfields = new ArrayList<JobField>();
        context = this;

        TabAdapter = new TabPagerAdapter(getSupportFragmentManager());




        Tab = (ViewPager) findViewById(R.id.pager);
        // Swiping the pager selects the matching tab, and onTabSelected moves the pager, so either
        // control keeps the other in step.
        Tab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar = getSupportActionBar();
                actionBar.setSelectedNavigationItem(position);
            }
        });

        Tab.setAdapter(TabAdapter);

        actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.logo_carousel);

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // One listener is shared by all four tabs; it tracks how often the already selected tab is
        // tapped again.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            private int lastUnselectedTabID = 0;
            private int countClickOnSameTab = 0;

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                Tab.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

                lastUnselectedTabID = tab.getPosition();
                countClickOnSameTab = 0;

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

                // The count is reset whenever the tab loses selection, so scrolling to the top
                // needs at least two reselects in a row: selecting tab 1 and tapping it once more
                // gives 1, a further tap gives 2 and scrolls its list to position 0. Position 3,
                // the icon tab, has no case and never scrolls.
                countClickOnSameTab++;
                if (countClickOnSameTab > 1) {
                    switch (tab.getPosition()) {
                        case 0: if (All.details!=null){All.details.smoothScrollToPosition(0);} break;
                        case 1: if (Loc.details!=null) Loc.details.smoothScrollToPosition(0); break;
                        case 2: if (Dep.details!=null) Dep.details.smoothScrollToPosition(0); break;

                    }
                }



            }

        };

        actionBar.addTab(actionBar.newTab().setText(getString(R.string.all_tab)).setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.location_tab)).setTabListener(tabListener));
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.category_tab)).setTabListener(tabListener));

        actionBar.addTab(actionBar.newTab().setTabListener(tabListener).setIcon(R.drawable.ic_action_important));


        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline no task starts that would stop the spinner, so it is stopped here;
                // isOnline has already shown the offline toast.
                if (isOnline(context)) fillDataNew();
                else swipeLayout.setRefreshing(false);

            }
        });
        swipeLayout.setColorScheme(R.color.refresh_bar1,
                R.color.refresh_bar2,
                R.color.refresh_bar3,
                R.color.refresh_bar4);

        // Jobs load on every creation; fillDataNew does nothing when offline.
        fillDataNew();

        // The flag stays true until the help dialog's button opens a job, so before that the help
        // dialog returns on each creation.
        if (prefs.getBoolean("showHelpDialog", true)) {
                showHelpDialog1(this);
        }

    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String jobote_session_token = prefs.getString("prefJoboteSessionToken", null);

        // A stored token with the text null, in any letter case, marks a guest and selects the
        // reduced guest menu; any other token gets the full menu.
        if (prefs != null && (jobote_session_token.equalsIgnoreCase("null"))) {
            new SupportMenuInflater(getApplication()).inflate(R.menu.activity_main_actions_guest, menu);
        } else {
            new SupportMenuInflater(getApplication()).inflate(R.menu.activity_main_actions, menu);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Each known id sets handled; other ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                fillDataNew();
                handled = true;
                break;
            case R.id.action_settings:
                Intent i = new Intent(this, UserSettingActivity.class);
                startActivityForResult(i, RESULT_SETTINGS);
                handled = true;
                break;
            case R.id.action_about:
                showAboutDialog(this);
                handled = true;
                break;
            case R.id.action_logout:
                logout();
                handled = true;
                break;
            case R.id.action_connect_company:
                linkToCompany();
                handled = true;
                break;

            case R.id.action_privacy_statement:
                showPolicyDialog(context);
                handled = true;
                break;

            case R.id.action_help:
                showHelpDialog1(context);
                handled = true;
                break;


            case R.id.action_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                handled = true;
                break;

        }


        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    private void deleteLastJob(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        db.deleteLastJobFromTable();
    }

    /**
     * Shows a dialog for a company code; on OK the session token and the code go to
     * LinkToCompanyTask, and its answer text decides what happens next.
     */
    private void linkToCompany() {
        final Dialog dialog = new Dialog(context);

        dialog.setTitle(context.getString(R.string.connect_with_company));
        dialog.setContentView(R.layout.connect2company);
        dialog.setCanceledOnTouchOutside(false);

        final ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.connect2companyProgressBar);
        final EditText companyCode = (EditText) dialog.findViewById(R.id.companyCodeEditText);

        Button dialogButton = (Button) dialog.findViewById(R.id.connect2companyBtnTextOK);
        // if button is clicked, connect with the company given by the entered code
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is handled in onPostExecute, so the UI thread never waits for the
                // network and the progress bar shows meanwhile.
                LinkToCompanyTask task = new LinkToCompanyTask() {
                    @Override
                    protected void onPostExecute(String result) {
                        // A null answer gets a generic toast, the text ok in any case reloads the
                        // job lists and closes the dialog, and any other text is shown as a toast;
                        // the progress bar hides in all three cases.
                        if (result == null) {
                            displayToastik("Unknown error");
                        } else if (result.equalsIgnoreCase("ok")) {
                            refreshListsAfterCompanyConnect();
                            dialog.dismiss();
                        } else {
                            displayToastik(result);
                        }
                        bar.setVisibility(View.GONE);
                    }
                };
                // An empty code does nothing, leaving the dialog open and the bar hidden.
                if (companyCode.getText().length()>0) {
                    String sessionToken = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("prefJoboteSessionToken", null);
                    bar.setVisibility(View.VISIBLE);
                    // The argument order matches LinkToCompanyTask, which reads the token as
                    // params[0] and the code as params[1].
                    task.execute(sessionToken, companyCode.getText().toString());
                }

            }
        });

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.connect2companyCancelBtn);
        // if button is clicked, close the custom dialog
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * Emptying the table first means the next refresh finds no stored ids, so every server id is
     * treated as new and its details are fetched again, and no update or delete lists are built.
     */
    private void refreshListsAfterCompanyConnect() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.emptyJobsTable();
        fillDataNew();
    }

    /**
     * Guests, whose token is the text null, are logged out at once; others must confirm in a
     * dialog whose positive button runs clearLoggedUserInfos.
     */
    private void logout() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //REMOVE SHARED PREFERENCES
                        clearLoggedUserInfos();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String jobote_session_token = prefs.getString("prefJoboteSessionToken",null);

        if (!jobote_session_token.equalsIgnoreCase("null")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.logout_popup_title));
            builder.setMessage(getString(R.string.logout_popup_message)).setPositiveButton(getString(R.string.logout_popup_positive), dialogClickListener)
                    .setNegativeButton(getString(R.string.logout_popup_negative), dialogClickListener).show();
        } else {
            clearLoggedUserInfos();
        }
    }


    public void clearLoggedUserInfos() {

        callFacebookLogout();
        //Stop running refresh task, if running
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) also interrupts the background thread if doInBackground is running.
            refreshTask.cancel(true);
        }

        //REMOVE SHARED PREFERENCES
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().commit();

        //Disable alarmmanager
        Intent alarmIntent = new Intent(this, NewJobsReceirver.class);
        // AlarmManager.cancel finds alarms by an equal PendingIntent, so this intent must target
        // the same receiver with request code 0 as the one used to schedule the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);

        DatabaseHandler db = new DatabaseHandler(context);
        // Jobs of this account are removed from the local table before the login screen opens.
        db.emptyJobsTable();


        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        // finish removes this activity, so going back from the login screen does not return to the
        // logged-out lists.
        finish();
    }

    /**
     * Each call starts a new RefreshTask and overwrites refreshTask; when offline, isOnline shows
     * a toast and nothing runs.
     */
    public void fillDataNew(){
        if (isOnline(this)) {
            refreshTask = new RefreshTask();
            refreshTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Clears the active Facebook session; when none is active it opens a cached one without login
     * UI (false) just to clear its token, then sets the active session to null either way.
     */
    void callFacebookLogout () {
        Session session = Session.getActiveSession();
        if (session!=null) session.closeAndClearTokenInformation();
        else {
            session = Session.openActiveSession((Activity)context, false, null);
            if (session !=null) session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }



    /**
     * Rebuilds all three adapters from the database on the UI thread, since doInBackground calls
     * it; each adapter is stored in its fragment's static field even when that fragment's list
     * view does not exist yet.
     */
    private void refreshLists() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler db = new DatabaseHandler(context);


                All.myAdapter = new DetailListArrayAdapter(context, R.layout.job_group_list_row_detail, db.getAllJobs(),activity);
                if (All.myAdapter != null && All.details != null) {
                    // The first visible row is saved before setAdapter, which starts the list at
                    // the top again, and restored after, so a refresh does not jump the All list.
                    int firstVisiblePosition = All.details.getFirstVisiblePosition();
                    All.details.setAdapter(All.myAdapter);
                    All.details.setSelection(firstVisiblePosition);
                }

                Loc.myAdapter = new LocalityArrayAdapter(context, R.layout.locality_list_row, db.getAllLocations(), activity);
                if (Loc.details != null && Loc.myAdapter != null) Loc.details.setAdapter(Loc.myAdapter);

                Dep.myAdapter = new DepartmentArrayAdapter(context, R.layout.locality_list_row, db.getAllDepartments(), activity);
                if (Dep.details!=null && Dep.myAdapter != null) Dep.details.setAdapter(Dep.myAdapter);



            }
        });
    }

    /**
     * Starts the swipe layout's spinner; called from RefreshTask.onPreExecute on the UI thread.
     */
    private void displayProgressBar(String title, String message) {

        swipeLayout.setRefreshing(true);

    }

    /**
     * Hides the separate progress bar from the layout, posting to the UI thread so it may be
     * called from any thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBarRefreshData.setVisibility(View.GONE);

            }
        });

    }



    /**
     * Returns true only when the active network is connected or connecting; every false result
     * comes with the offline toast, so callers do not show their own.
     */
    public static boolean isOnline(Context context) {
        try
        {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // without an active network this throws and the device is reported as offline
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch(Exception e){
            Toast.makeText(context, context.getString(R.string.device_offline), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Syncs the local job table with the server in doInBackground; the spinner starts in
     * onPreExecute and is stopped at the end of doInBackground through runOnUiThread.
     */
    private class RefreshTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            displayProgressBar(getString(R.string.refreshing_progress_title), getString(R.string.download_in_progress));



        }

        @Override
        protected Void doInBackground(String... params) {


            DatabaseHandler db = new DatabaseHandler(context);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            final String sessionToken = prefs.getString("prefJoboteSessionToken", null);



            // A null transfer object skips all database work, but the finish toast and the spinner
            // stop below still run.
            JobAdvertTransferObject jto = NetworkManager.getAllAdvertsJsonRPC(context, sessionToken);

            if (jto!=null) {
                ArrayList<Integer> joboteServerJobsIds = jto.jobIdIntegers;
                ArrayList<Integer> storedJobsIDS = db.getAllJobsIds();

                ArrayList<Integer> forDeleteJobsIDS = new ArrayList<Integer>();
                ArrayList<Integer> forInsertJobsIDS = new ArrayList<Integer>();
                ArrayList<Integer> forUpdateJobsIDS = new ArrayList<Integer>();







                Log.i("REFRESH ACTION", "JOBS FOR UPDATE");
                // Update and delete lists are only built when the table already holds jobs; on an
                // empty table every server id is an insert. Example: stored 1, 2, 3 and server 2,
                // 3, 4 give delete 1 and insert 4, while update holds the changed ids for which
                // isJobOutDated returns true given the server's change date.
                if (storedJobsIDS.size()>0) {
                    for (JobAdvertChanged jobAdvertChanged : jto.jobAdvertChangeds) {
                        if (db.isJobOutDated(jobAdvertChanged.getId(),jobAdvertChanged.getDate())) {
                            forUpdateJobsIDS.add(jobAdvertChanged.getId());
                        }
                    }
                    Log.i("REFRESH ACTION", "JOBS FOR DELETE");
                    // Membership uses ArrayList.contains, a linear scan, so each pass costs the
                    // stored count times the server count.
                    for (int jobId : storedJobsIDS) {
                        if (!joboteServerJobsIds.contains(jobId)) {
                            forDeleteJobsIDS.add(jobId);
                        }
                    }
                }
                Log.i("REFRESH ACTION", "JOBS FOR INSERT");
                for (int jobId : joboteServerJobsIds) {
                    if (!storedJobsIDS.contains(jobId)) {
                        forInsertJobsIDS.add(jobId);
                    }
                }

                // New ids are moved into groups of up to three; when a group is full, the next
                // pass sends it through getAllAdvertsDetailsJsonRPC with empty delete and update
                // lists and false, then refreshLists shows the jobs stored so far.
                ArrayList<Integer> forInsertJobsIDSTemp = new ArrayList<Integer>();
                for (int jobsIDsPosition = 0; jobsIDsPosition < forInsertJobsIDS.size(); jobsIDsPosition++) {
                    if (forInsertJobsIDSTemp.size() < 3) {
                        forInsertJobsIDSTemp.add(forInsertJobsIDS.get(jobsIDsPosition));
                        forInsertJobsIDS.remove(jobsIDsPosition);
                        Log.i("REFRESH ACTION", "Pridavam pozici do sady");
                    } else {
                        NetworkManager.getAllAdvertsDetailsJsonRPC(context, forInsertJobsIDSTemp, sessionToken, new ArrayList<Integer>(), new ArrayList<Integer>(), false);
                        forInsertJobsIDSTemp = new ArrayList<Integer>();
                        Log.i("REFRESH ACTION", "Nahravam sadu nabidek ze serveru");
                        refreshLists();
                    }
                }

                // A partly filled last group goes back into forInsertJobsIDS so it is sent with
                // the final call.
                if (forInsertJobsIDSTemp.size() > 0) {
                    forInsertJobsIDS.addAll(forInsertJobsIDSTemp);
                }

                // The final call carries the remaining inserts plus the delete and update lists,
                // with true as the last flag, and the lists are rebuilt once more afterwards.
                NetworkManager.getAllAdvertsDetailsJsonRPC(context, forInsertJobsIDS, sessionToken, forDeleteJobsIDS, forUpdateJobsIDS, true);

                refreshLists();
            }
            // These run inside doInBackground, so both post their work to the UI thread.
            displayToastik(getString(R.string.refresh_finished));
            runOnUiThread(() -> swipeLayout.setRefreshing(false));
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the UI thread; hideProgressBar posts its work there
            // anyway.
            hideProgressBar();

        }
    }

    /**
     * Sends the company connect request off the UI thread; the anonymous subclass in linkToCompany
     * handles the result string in an onPostExecute that overrides this empty one.
     */
    private class LinkToCompanyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return NetworkManager.companyConnectJsonRPC(context, params[0], params[1]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Posts a long toast through runOnUiThread, so it can be called from worker threads; it uses
     * the application context rather than the activity.
     */
    public void toastFromSeccondThread(final CharSequence message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Works like toastFromSeccondThread but with the activity context; RefreshTask and the company
     * link callback use it.
     */
    private void displayToastik(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * If the package lookup fails, the version stays empty and the dialog shows the label followed
     * by a colon and nothing else.
     */
    void showAboutDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.about_dialog);
        String titleOfAboutDialog = context.getString(R.string.about_action_text);
        dialog.setTitle(titleOfAboutDialog);

        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView appVersion = (TextView) dialog.findViewById(R.id.appVersionTextView);
        appVersion.setText(context.getResources().getString(R.string.about_version) + ": " + version);

        // The close button in the about, policy and help layouts shares the id
        // connect2companyBtnTextOK with the company dialog.
        Button dialogButton = (Button) dialog.findViewById(R.id.connect2companyBtnTextOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows the privacy policy layout in a dialog closed by its single button.
     */
    void  showPolicyDialog (Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.policy_dialog);
        String titleOfDialog = context.getString(R.string.private_policy_action_menu);
        dialog.setTitle(titleOfDialog);

        Button dialogButton = (Button) dialog.findViewById(R.id.connect2companyBtnTextOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    void showHelpDialog1(final Context context) {
        final Dialog dialog = new Dialog(context);
        //Hide dialog title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.setContentView(R.layout.help_dialog_step1b);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setGravity(Gravity.BOTTOM);


        Button dialogButton = (Button) dialog.findViewById(R.id.connect2companyBtnTextOK);
        // if button is clicked, open a job detail in tutorial mode

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty All list means no refresh has stored jobs yet, so the user is asked to
                // wait and the dialog stays open.
                if (All.myAdapter.isEmpty()) {
                    Toast.makeText(context, getString(R.string.wait_until_jobs_loaded), Toast.LENGTH_LONG).show();
                } else {
                    Job job = All.myAdapter.getItem(0);
                    if (job != null) {
                        SharedPreferences.Editor editor = prefs.edit();

                        // The flag is cleared only when a job really opens, so onCreate stops
                        // showing the dialog from then on.
                        editor.putBoolean("showHelpDialog", false);
                        editor.commit();

                        // The first job of the All list opens with its fields as extras and
                        // openForTutorial set to true.
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        intent.putExtra("title", job.getJobTitle());
                        intent.putExtra("jobID", job.getJobid());
                        intent.putExtra("description", job.getDescription());
                        intent.putExtra("location", job.getLocation());
                        intent.putExtra("reward", job.getReward());
                        intent.putExtra("company", job.getCompanyTitle());
                        intent.putExtra("rewardID", job.getRewardID());
                        intent.putExtra("openForTutorial", true);
                        context.startActivity(intent);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, getString(R.string.wait_until_jobs_loaded), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        dialog.show();
    }

}
