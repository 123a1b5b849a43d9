/*
 * Shows every job from the local database in a list and ties the list's scroll position to the
 * host activity's swipeLayout. onCreateView inflates the tab layout and loads the jobs through
 * DatabaseHandler into a DetailListArrayAdapter. It stores the list and adapter in public static
 * fields, so each newly built view replaces the ones held there. A scroll listener turns
 * swipeLayout on only while the list rests at its very top.
 */
package cz.os.jobote.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.os.jobote.MainActivity;
import cz.os.jobote.R;
import cz.os.jobote.adapters.DetailListArrayAdapter;
import cz.os.jobote.database.DatabaseHandler;

public class All extends Fragment
{

	/** The list detail. */
	public static ListView details;

	/** The my adapter. */
	public static DetailListArrayAdapter myAdapter;

	public All()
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
		View androidView = inflater.inflate(R.layout.all_tab_fragment, container, false);
		details = (ListView)androidView.findViewById(R.id.listViewDetail);
		final DatabaseHandler db = new DatabaseHandler(getActivity());
		// The jobs are read once here, each time the view is created.
		myAdapter = new DetailListArrayAdapter(getActivity(), R.layout.job_group_list_row_detail,
				db.getAllJobs(), getActivity());
		details.setAdapter(myAdapter);

		// Item clicks are accepted but do nothing here.
		details.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// The activity is captured for use inside the listener. The instanceof test below keeps
		// the cast from failing when the host is null or is not MainActivity.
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
					boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
					// Both checks are needed because position 0 alone stays true while the first
					// row is partly scrolled off. For example, a first row with its top at -5 px
					// leaves swipeLayout off. With no child views, as on an empty list, enable
					// stays false.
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
