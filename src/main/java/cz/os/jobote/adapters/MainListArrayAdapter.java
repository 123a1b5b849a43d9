/*
 * Shows each string of an array as the title of one job_group_list_row, inflating a new row on
 * every getView call and leaving convertView unused.
 */
package cz.os.jobote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.os.jobote.R;

public class MainListArrayAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it null, as getView
     * reads it.
     */
    private String[] values;
    private final int resourceForRow;

    /**
     * Keeps the same row layout as the other constructor but stores no strings.
     */
    public MainListArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resourceForRow = R.layout.job_group_list_row;
    }

    public MainListArrayAdapter(Context context, int resource, String[] values) {
        super(context, resource, values);
        this.context = context;
        this.values = values;
        this.resourceForRow = R.layout.job_group_list_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(resourceForRow, parent, false);

        // Populate the text into the TextClass
        TextView jobTitleView = (TextView) rowView.findViewById(R.id.textViewRowTitle);
        // The string at this position becomes the row's title text.
        jobTitleView.setText(values[position]);

        // It will be rendered to screen.
        return rowView;
    }
}
