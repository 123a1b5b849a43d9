/*
 * Lists the jobs of one department. The title comes from the "department" extra, and the rows come
 * from getAllJobsByDept with the "departmentId" extra, shown through DetailListArrayAdapter. The
 * Up arrow finishes the activity.
 */
package cz.os.jobote;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import cz.os.jobote.adapters.DetailListArrayAdapter;
import cz.os.jobote.database.DatabaseHandler;

/**
 * Detail activity in case of department jobs
 *
 */
public class SelectedDepartmentDetailsActivity extends ActionBarActivity {

	private ListView details;
	private ActionBar actionBar;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_tab_fragment);
		context=this;
		details = (ListView) findViewById(R.id.listViewDetail);
		// Both extras are read from this bundle, so the launching Intent must carry extras; a
		// missing key gives a null string.
		Bundle extras = getIntent().getExtras();
		 actionBar= getSupportActionBar();
		 actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		 

		 actionBar.setTitle(extras.getString("department"));
		 
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 
		DatabaseHandler db=new DatabaseHandler(this);
		// The database query runs synchronously on the UI thread while the activity is being
		// created.
		DetailListArrayAdapter myAdapter = new DetailListArrayAdapter(
				this,R.layout.job_group_list_row_detail, db.getAllJobsByDept(extras.getString("departmentId")),this);
		

		details.setAdapter(myAdapter);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {

		// On Home Button click
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
