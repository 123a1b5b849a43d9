/*
 * Lists the jobs for one locality. The "locality" extra sets both the action bar title and the
 * filter passed to getAllJobs, with an empty string as its second argument. Rows are shown through
 * DetailListArrayAdapter, and the Up arrow finishes the activity.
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

public class SelectedLocalityDetailsActivity extends ActionBarActivity {

	private ListView details;
	private ActionBar actionBar;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_tab_fragment);
		context=this;
		details = (ListView) findViewById(R.id.listViewDetail);
		// The launching Intent must carry extras. A missing "locality" key gives null for both the
		// title and the query.
		Bundle extras = getIntent().getExtras();
		 actionBar= getSupportActionBar();
		 actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		 

		 actionBar.setTitle(extras.getString("locality"));
		 
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 
		DatabaseHandler db=new DatabaseHandler(this);
		
		// The query runs synchronously on the UI thread during onCreate.
		DetailListArrayAdapter myAdapter = new DetailListArrayAdapter(
				this,R.layout.job_group_list_row_detail, db.getAllJobs(extras.getString("locality"), ""),this);
		if (myAdapter!= null){

			details.setAdapter(myAdapter);}
		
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
