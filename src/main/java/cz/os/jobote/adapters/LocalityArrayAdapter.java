/*
 * Shows each Localities entry as a row with its name and its count, followed by one of three word
 * strings picked by that count. The list is copied into an array when the adapter is built, and
 * getView reads that array. Each getView call inflates a new row and leaves convertView unused.
 */
package cz.os.jobote.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.os.jobote.R;
import cz.os.jobote.models.Localities;

import java.util.List;

public class LocalityArrayAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * Filled only by the four-argument constructor; the two-argument one leaves it null, as
     * getView reads it.
     */
    private Localities[] values;

    private final int resourceForRow;
    private Activity activity;

    public LocalityArrayAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resourceForRow = R.layout.job_group_list_row_detail_dark;
    }

    public LocalityArrayAdapter(Context context, int resource, List<Localities> values, Activity thisActivity) {
        super(context, resource, values);
        this.context = context;
        this.activity = thisActivity;
        // Copies the list into an array of the same size when the adapter is built.
        this.values = values.toArray(new Localities[values.size()]);
        this.resourceForRow = R.layout.locality_list_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call because convertView is not reused.
        View rowView = inflater.inflate(resourceForRow, parent, false);

        // Populate the text into the TextClass
        TextView jobTitleView = (TextView) rowView.findViewById(R.id.lokalitaNameListRowTextView);
        jobTitleView.setText(values[position].getName());

        TextView localityTextView = (TextView) rowView.findViewById(R.id.localitaCountListRowTextView);


        // A count of 1 uses nabidka_string and 2 to 4 use nabidky_string; 0, 5 and above, and
        // negatives use nabidek_string. For example, 3 gives "3 " followed by nabidky_string.
        if (values[position].getCount() == 1) {

            localityTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidka_string));

        } else if (1 < values[position].getCount() && values[position].getCount() < 5) {

            localityTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidky_string));

        } else {

            localityTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidek_string));

        }

        // It will be rendered to screen.
        return rowView;
    }
}
