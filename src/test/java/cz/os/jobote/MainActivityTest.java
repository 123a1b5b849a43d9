/*
 * Tests the main screen against the shared test server, whose data file it can rewrite between
 * syncs. start builds MainActivity and waits until the swipe layout stops refreshing. storedIds
 * reads the database ids in sorted order, and page selects a tab and finds its fragment. The pages
 * are reached through the static myAdapter and details fields of All, Loc and Dep. The tests cover
 * a sync that inserts, updates and deletes, the tabs, favourites, row clicks, the help tutorial,
 * the about and privacy dialogs, company connection, the guest menu and log-out.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.fragments.All;
import cz.os.jobote.fragments.Dep;
import cz.os.jobote.fragments.Fav;
import cz.os.jobote.fragments.Loc;
import cz.os.jobote.models.Job;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    /** Opens the main screen and waits for the sync that it starts. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The swipe layout shows as refreshing while the sync runs, so once it stops the database
        // and the list are filled.
        waitFor(() -> !activity.swipeLayout.isRefreshing());
        return activity;
    }

    static List<Integer> storedIds(MainActivity activity) {
        // The ids are copied into a new list and sorted, so assertions do not depend on the order
        // the database returns.
        List<Integer> ids = new ArrayList<>(new DatabaseHandler(activity).getAllJobsIds());
        Collections.sort(ids);
        return ids;
    }

    static String rowText(android.widget.ArrayAdapter<?> adapter, int position, int textId) {
        // With no convertView and no parent, each call inflates a fresh row.
        return ((TextView) adapter.getView(position, null, null).findViewById(textId)).getText().toString();
    }

    private static Fragment page(MainActivity activity, int tab) {
        // Selecting the action-bar tab and idling the looper lets the pager create and attach that
        // page.
        activity.getSupportActionBar().setSelectedNavigationItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The wanted class is picked by tab index in the same order as TabPagerAdapter, and
            // null entries are skipped.
            if (fragment != null && fragment.getClass() == Arrays.asList(All.class, Loc.class, Dep.class, Fav.class).get(tab)) {
                return fragment;
            }
        }
        // Reached when no attached fragment has the class for that tab.
        throw new AssertionError("no page " + tab);
    }

    static void clickDialogButton(int id) {
        // Clicks inside the latest dialog, then drains the main looper so work posted by the click
        // runs before the next assertion.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncInsertsUpdatesAndDeletesJobs() throws Exception {
        signIn();
        MainActivity activity = start();
        // The initial data file gives ids 1 to 4, and advert 4, which has no location, is stored
        // with a placeholder text.
        assertEquals(Arrays.asList(1, 2, 3, 4), storedIds(activity));
        assertEquals(4, All.myAdapter.getCount());
        assertEquals("Location not given", new DatabaseHandler(activity).getJob(4).getLocation());

        // The temporary copy made in AppTest, which the server reads, so edits here change what
        // the next sync receives.
        Path data = Paths.get(System.getProperty("jobote.test.data"));
        String original = new String(Files.readAllBytes(data), "UTF-8");
        try {
            JSONObject json = new JSONObject(original);
            JSONArray adverts = json.getJSONArray("adverts");
            // Index 1 (id 2) gets a new title and a far-future changed date, so it counts as
            // updated. A copy of index 0 becomes id 5, and remove(2) drops id 3. A copy without
            // "created" becomes id 6. The expected ids afterwards are 1, 2, 4 and 5, so the
            // undated id 6 is not stored.
            adverts.getJSONObject(1).put("title", "Head of sales")
                    .put("changed", new JSONObject().put("date", "2099-01-01 00:00:00"));
            adverts.put(new JSONObject(adverts.getJSONObject(0).toString()).put("id", 5).put("title", "Tester"));
            adverts.remove(2);
            JSONObject undated = new JSONObject(adverts.getJSONObject(0).toString()).put("id", 6);
            undated.remove("created");
            adverts.put(undated);
            Files.write(data, json.toString().getBytes("UTF-8"));

            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitFor(() -> !activity.swipeLayout.isRefreshing());
        } finally {
            // Runs in finally so the other tests, which share the same server, always see the
            // original file.
            Files.write(data, original.getBytes("UTF-8"));
        }
        assertEquals(Arrays.asList(1, 2, 4, 5), storedIds(activity));
        assertEquals("Head of sales", new DatabaseHandler(activity).getJob(2).getJobTitle());
        assertEquals("Tester", new DatabaseHandler(activity).getJob(5).getJobTitle());
        // The list is reloaded after the sync and still holds four rows.
        assertEquals(4, All.myAdapter.getCount());

        // Answers without advert details, or no answer at all, change nothing.
        new DatabaseHandler(activity).addJobToDB("{\"result\":{}}", activity);
        new DatabaseHandler(activity).UpdateJobsInDB("not json");
        new DatabaseHandler(activity).UpdateJobsInDB(null);
        assertEquals(Arrays.asList(1, 2, 4, 5), storedIds(activity));
    }

    @Test
    public void tabsBrowseLocalitiesDepartmentsAndFavourites() {
        signIn();
        MainActivity activity = start();
        assertEquals(4, activity.getSupportActionBar().getTabCount());

        // Three localities are listed. The count label uses a different word form for one advert
        // than for two.
        assertEquals(3, Loc.myAdapter.getCount());
        assertEquals("Praha", rowText(Loc.myAdapter, 2, R.id.lokalitaNameListRowTextView));
        assertEquals("2 nabídky", rowText(Loc.myAdapter, 2, R.id.localitaCountListRowTextView));
        assertEquals("1 nabídka", rowText(Loc.myAdapter, 0, R.id.localitaCountListRowTextView));
        // performItemClick fires the list's click listener, which starts the locality screen with
        // the name as an extra; that screen then lists two jobs.
        Loc.details.performItemClick(null, 2, 2);
        Intent locality = next(SelectedLocalityDetailsActivity.class);
        assertEquals("Praha", locality.getStringExtra("locality"));
        ListView localityJobs = (ListView) Robolectric.buildActivity(SelectedLocalityDetailsActivity.class, locality)
                .setup().get().findViewById(R.id.listViewDetail);
        assertEquals(2, localityJobs.getAdapter().getCount());

        // Departments are on tab 2, and the department id travels as the string "1", not an int.
        page(activity, 2);
        assertEquals(3, Dep.myAdapter.getCount());
        assertEquals("IT", rowText(Dep.myAdapter, 0, R.id.lokalitaNameListRowTextView));
        Dep.details.performItemClick(null, 0, 0);
        Intent department = next(SelectedDepartmentDetailsActivity.class);
        assertEquals("1", department.getStringExtra("departmentId"));
        ListView departmentJobs = (ListView) Robolectric.buildActivity(SelectedDepartmentDetailsActivity.class, department)
                .setup().get().findViewById(R.id.listViewDetail);
        assertEquals(2, departmentJobs.getAdapter().getCount());

        // Right after a sync there are no favourites, so the list shows its empty view.
        Fav favourites = (Fav) page(activity, 3);
        assertEquals(0, favourites.details.getAdapter().getCount());
        assertTrue(visible(favourites.details.getEmptyView()));
    }

    @Test
    public void rowCheckBoxMarksAndUnmarksFavourites() {
        signIn();
        MainActivity activity = start();
        View row = All.myAdapter.getView(0, null, All.details);
        int jobId = ((Job) All.myAdapter.getItem(0)).getJobid();
        // Ticking the box on an All row stores inFavorites = 1 in the database.
        row.findViewById(R.id.checkBoxFavorites).performClick();
        assertEquals("Added to favourites", latestToast());
        assertEquals(1, new DatabaseHandler(activity).getJob(jobId).getInFavorites());

        Fav favourites = (Fav) page(activity, 3);
        android.widget.ArrayAdapter<?> adapter = (android.widget.ArrayAdapter<?>) favourites.details.getAdapter();
        assertEquals(1, adapter.getCount());
        // Unticking on the Fav page removes the row from that adapter at once and sets the stored
        // flag back to 0.
        adapter.getView(0, null, favourites.details).findViewById(R.id.checkBoxFavorites).performClick();
        assertEquals(0, adapter.getCount());
        assertEquals(0, new DatabaseHandler(activity).getJob(jobId).getInFavorites());
        assertTrue(new DatabaseHandler(activity).getAllFavoritesJobs().isEmpty());
    }

    @Test
    public void rowTitleAndDetailsButtonOpenTheJob() {
        signIn();
        start();
        View row = All.myAdapter.getView(0, null, All.details);
        Job job = (Job) All.myAdapter.getItem(0);
        // All three targets in a row open the same detail, carrying jobID and title extras.
        for (int id : new int[]{R.id.detailListRowLayoutId, R.id.jobTitleHeaderLinearLayout, R.id.detailsButton}) {
            row.findViewById(id).performClick();
            Intent intent = next(JobDetailActivity.class);
            assertEquals(job.getJobid(), intent.getIntExtra("jobID", -1));
            assertEquals(job.getJobTitle(), intent.getStringExtra("title"));
        }
    }

    @Test
    public void helpTutorialOpensTheFirstJobAndCloses() {
        signIn();
        // With the showHelpDialog preference removed, start shows the tutorial. Its OK opens the
        // newest job with openForTutorial, and the preference is saved as false.
        prefs().edit().remove("showHelpDialog").commit();
        MainActivity activity = start();
        clickDialogButton(R.id.connect2companyBtnTextOK);
        Intent intent = next(JobDetailActivity.class);
        assertEquals(((Job) All.myAdapter.getItem(0)).getJobid(), intent.getIntExtra("jobID", -1));
        assertTrue(intent.getBooleanExtra("openForTutorial", false));
        assertFalse(prefs().getBoolean("showHelpDialog", true));

        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        // The detail tutorial has two steps: the first OK keeps the activity, and the second
        // finishes it.
        clickDialogButton(R.id.connect2companyBtnTextOK);
        assertFalse(detail.isFinishing());
        clickDialogButton(R.id.connect2companyBtnTextOK);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndPrivacyOpens() {
        signIn();
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.appVersionTextView)).getText().toString());
        TextView title = about.findViewById(android.R.id.title);
        assertEquals("About", title.getText().toString());
        assertTrue(visible(title));
        shadowOf(activity).clickMenuItem(R.id.action_privacy_statement);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The privacy dialog is closed through the same OK button id used by the other dialogs.
        clickDialogButton(R.id.connect2companyBtnTextOK);
        assertFalse(privacy.isShowing());
    }

    @Test
    public void connectsWithACompany() {
        signIn();
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_connect_company);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.companyCodeEditText);
        int toasts = shadowOf(activity.getApplication()).getShownToasts().size();
        // With the code field empty, OK shows no toast and leaves the dialog open.
        clickDialogButton(R.id.connect2companyBtnTextOK);
        assertTrue(dialog.isShowing());
        assertEquals(toasts, shadowOf(activity.getApplication()).getShownToasts().size());

        View bar = dialog.findViewById(R.id.connect2companyProgressBar);
        code.setText("NOPE");
        dialog.findViewById(R.id.connect2companyBtnTextOK).performClick();
        // The progress bar is visible while the request runs. An unknown code hides it again,
        // shows a toast quoting the code and keeps the dialog.
        assertTrue(visible(bar));
        waitFor(() -> !visible(bar));
        assertEquals("No company has the code NOPE", latestToast());
        assertTrue(dialog.isShowing());

        // A known code closes the dialog and starts a sync that adds the company's advert 101.
        code.setText("GLOBEX-2026");
        clickDialogButton(R.id.connect2companyBtnTextOK);
        waitFor(() -> !visible(bar));
        assertFalse(dialog.isShowing());
        waitFor(() -> !activity.swipeLayout.isRefreshing());
        assertEquals(Arrays.asList(1, 2, 3, 4, 101), storedIds(activity));
    }

    @Test
    public void guestMenuHasNoCompanyConnection() {
        signInAsGuest();
        MainActivity activity = start();
        // Passing a fresh MenuBuilder to onCreateOptionsMenu shows which items a guest gets
        // without going through the action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_connect_company));
        assertNotNull(menu.findItem(R.id.action_logout));
        // Guests still receive the public adverts 1 to 4.
        assertEquals(Arrays.asList(1, 2, 3, 4), storedIds(activity));
    }

    @Test
    public void logOutClearsEverything() {
        signIn();
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // A registered user confirms log-out. After yes, the preferences and the stored jobs are
        // empty, LoginActivity starts and the main screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(LoginActivity.class);
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(storedIds(activity).isEmpty());

        signInAsGuest();
        MainActivity guest = start();
        // A guest's log-out asks for nothing: next is called straight after the menu click.
        shadowOf(guest).clickMenuItem(R.id.action_logout);
        next(LoginActivity.class);
        assertTrue(prefs().getAll().isEmpty());
    }
}
