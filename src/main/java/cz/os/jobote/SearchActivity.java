/*
 * Searches saved favourite jobs as the user types into a field inside a custom action bar view.
 * Each edit with more than two characters runs getAllFavoritesJobsSearch and shows the rows
 * through a new DetailListArrayAdapter. Shorter text swaps in an empty adapter, but only if
 * results were shown before. The Up arrow finishes the activity.
 */
package cz.os.jobote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import cz.os.jobote.adapters.DetailListArrayAdapter;
import cz.os.jobote.database.DatabaseHandler;

import java.util.ArrayList;

public class SearchActivity extends ActionBarActivity{

	private ActionBar actionBar;
	Activity activity;
	private EditText searchEditText;
	private ListView details;
	private Context context;
	private SearchView mSearchView;
	private DatabaseHandler db;

	private DetailListArrayAdapter myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		actionBar = getSupportActionBar();

		 actionBar.setCustomView(R.layout.search_actionbar);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_HOME);
		 actionBar.setDisplayUseLogoEnabled(false);

		 // The field lives in the action bar's custom view, so setCustomView must come before this
		 // lookup.
		 searchEditText = (EditText) actionBar.getCustomView()
				 .findViewById(R.id.searchfield);
		 details = (ListView) findViewById(R.id.listViewDetail);
		 db=new DatabaseHandler(this);
		 context=this;
		 activity=this;
		 
		 searchEditText.addTextChangedListener(new TextWatcher() {
		
		    @Override
		    public void afterTextChanged(final Editable s) {
		    	
					// For example "ab" (2 characters) clears the list, while "abc" (3) queries the
					// database. Each qualifying keystroke runs the query on the UI thread and
					// builds a new adapter.
					if (s.toString().length()>2){
						
						myAdapter = new DetailListArrayAdapter(
								 context,R.layout.job_group_list_row_detail_final_nofav, db.getAllFavoritesJobsSearch(replaceCzechChars(s.toString())),activity);
						  details.setAdapter(myAdapter);
				
			}else{
				// Before the first search there is nothing to clear, so no empty adapter is built.
				if (myAdapter != null){
					 myAdapter = new DetailListArrayAdapter(
							 context,R.layout.job_group_list_row_detail_final_nofav, new ArrayList(),activity);
					  details.setAdapter(myAdapter);
				}
			}
			
		    }
		
		    @Override
		    public void beforeTextChanged(final CharSequence cs, final int start, final int count, final int after) {
		
		    }
		
		    @Override
		    public void onTextChanged(final CharSequence cs, final int start, final int before, final int count) {
		
		    }
		});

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
	


		/**
		 * Returns its argument as it is, so the search term reaches the database exactly as typed.
		 */
		public String replaceCzechChars(String string){
			
			
			return string;
			
			
		}
}
