/*
 * Lists all localities from the local database and opens SelectedLocalityDetailsActivity for the
 * one tapped. onCreateView fills a LocalityArrayAdapter from getAllLocations and keeps the list
 * and adapter in public static fields, which are overwritten each time the view is built. The
 * scroll listener enables the host's swipeLayout only while the list is at its top. With no
 * explicit constructor, the class relies on the implicit public no-argument one that Android uses
 * to re-create fragments.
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
import cz.os.jobote.SelectedLocalityDetailsActivity;
import cz.os.jobote.adapters.LocalityArrayAdapter;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Localities;

public class Loc extends Fragment
{

	/** The list detail. */
	public static ListView details;

	/** The my adapter. */
	public static LocalityArrayAdapter myAdapter;

	/** The context. */
	private Context context;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View androidView = inflater.inflate(R.layout.locality_tab_fragment, container, false);
		details = (ListView)androidView.findViewById(R.id.listViewDetail);
		// This is stored for the click listener, which creates its Intent after this method
		// returns.
		context = getActivity();
		final DatabaseHandler db = new DatabaseHandler(getActivity());

		myAdapter = new LocalityArrayAdapter(getActivity(), R.layout.locality_list_row,
				db.getAllLocations(), getActivity());
		details.setAdapter(myAdapter);
		details.setClickable(true);
		details.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Localities selection = (Localities)parent.getItemAtPosition(position);
				Log.i("ITEM SELECTED", position + " ID");
					Intent i1 = new Intent(context, SelectedLocalityDetailsActivity.class);
					// Only the locality name is passed, under the key "locality". Unlike the
					// department tab, no id goes with it.
					i1.putExtra("locality", selection.getName());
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
					// For example, a first visible position of 0 with the first row's top at -12
					// px gives false. swipeLayout then stays off until that row is fully back in
					// place.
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
