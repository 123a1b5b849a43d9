/*
 * Lists all departments from the local database and opens a detail screen for the one tapped.
 * onCreateView fills a DepartmentArrayAdapter from getAllDepartments and stores the list and
 * adapter in public static fields, which are replaced whenever the view is built. Tapping a row
 * starts SelectedDepartmentDetailsActivity with the row's name and id as extras. A scroll listener
 * enables the host's swipeLayout only while the list sits at its top.
 */
package cz.os.jobote.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.os.jobote.MainActivity;
import cz.os.jobote.R;
import cz.os.jobote.SelectedDepartmentDetailsActivity;
import cz.os.jobote.adapters.DepartmentArrayAdapter;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.JobField;

public class Dep extends Fragment
{

	/** The list detail. */
	public static ListView details;

	/** The my adapter. */
	public static DepartmentArrayAdapter myAdapter;

	/** The context. */
	private Context context;

	public Dep()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View androidView = inflater.inflate(R.layout.department_tab_fragment, container, false);
		details = (ListView)androidView.findViewById(R.id.listViewDetail);
		// This is kept in a field because the click listener builds its Intent from it after
		// onCreateView has returned.
		context = getActivity();
		final DatabaseHandler db = new DatabaseHandler(getActivity());

		myAdapter = new DepartmentArrayAdapter(getActivity(), R.layout.locality_list_row,
				db.getAllDepartments(), getActivity());
		details.setAdapter(myAdapter);
		details.setClickable(true);
		details.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast assumes each item held by the adapter is a JobField.
				JobField selection = (JobField)parent.getItemAtPosition(position);
				Log.i("ITEM SELECTED", position + " ID");
				Intent i1 = new Intent(context, SelectedDepartmentDetailsActivity.class);
				i1.putExtra("department", selection.getNazev());
				// The id is sent as a String by concatenating it with an empty string, so an id of
				// 7 arrives as "7" and is found by getStringExtra, not getIntExtra.
				i1.putExtra("departmentId", "" + selection.getId());
				startActivity(i1);
			}
		});

		final Activity activity = getActivity();
		details.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				boolean enable = false;
				if (view != null && view.getChildCount() > 0)
				{
					// swipeLayout is enabled only when row 0 is showing and its top edge is at 0.
					// A list scrolled a few pixels into row 0, or an empty list with no children,
					// keeps swipeLayout off.
					boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
					enable = firstItemVisible && topOfFirstItemVisible;
				}

				if (activity instanceof MainActivity)
				{
					((MainActivity)activity).swipeLayout.setEnabled(enable);
				}
			}
		});
		return androidView;
	}
}
