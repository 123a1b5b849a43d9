/*
 * Shows the favourite jobs from the local database in a list, with a text view displayed in its
 * place when there are none. Unlike the other tabs, this one keeps the list in an instance field,
 * holds the adapter only locally and sets no scroll or click listener.
 */
package cz.os.jobote.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.os.jobote.R;
import cz.os.jobote.adapters.DetailListArrayAdapterFavorites;
import cz.os.jobote.database.DatabaseHandler;

public class Fav extends Fragment
{

	/** The list detail. */
	public ListView details;

	public Fav()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View androidView = inflater.inflate(R.layout.fav_tab_fragment, container, false);
		details = (ListView)androidView.findViewById(R.id.listViewDetail);
		final DatabaseHandler db = new DatabaseHandler(getActivity());

        TextView emptyText = (TextView)androidView.findViewById(android.R.id.empty);
        // ListView shows this view instead of rows whenever the adapter is empty.
        details.setEmptyView(emptyText);

		DetailListArrayAdapterFavorites myAdapter = new DetailListArrayAdapterFavorites(getActivity(),
				R.layout.job_group_list_row_detail_final_nofav, db.getAllFavoritesJobs(), getActivity());
		details.setAdapter(myAdapter);

		return androidView;
	}
}
