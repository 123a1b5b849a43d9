/*
 * Checks that typing in SearchActivity's action-bar search field refilters the job list at once,
 * over three jobs stored in the local database.
 */
package cz.os.jobote;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Job;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {

    @Test
    public void threeLettersListTheJobsThatMatchEveryWord() {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        db.addJobToDB(new Job(1, "Java developer", "Acme Software", "Praha", "", "[1]", "", 0, 0, 0, 0));
        db.addJobToDB(new Job(2, "Java tester", "Nordic Trade", "Brno", "", "[1]", "", 0, 0, 0, 0));
        db.addJobToDB(new Job(3, "Warehouse lead", "Acme Logistics", "Praha", "", "[3]", "", 0, 0, 0, 0));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText search = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.searchfield);
        ListView list = (ListView) activity.findViewById(R.id.listViewDetail);

        // "acme" fits jobs 1 and 3 by company, whatever the case. "praha java" leaves only job 1,
        // since job 3 is in Praha without Java and job 2 is Java in Brno. The two-letter "ja"
        // lists nothing.
        search.setText("acme");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("praha java");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Java developer", ((Job) list.getAdapter().getItem(0)).getJobTitle());
        search.setText("ja");
        assertEquals(0, list.getAdapter().getCount());
    }
}
