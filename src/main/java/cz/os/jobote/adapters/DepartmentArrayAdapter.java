/*
 * Builds list rows that show a job field's name and its offer count, followed by a plural word
 * chosen by the count. The four-argument constructor copies the list into the values array that
 * getView reads and picks the locality row layout.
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
import cz.os.jobote.models.JobField;

import java.util.List;

/**
 * Used for displaying job fields with their offer counts.
 *
 */
public class DepartmentArrayAdapter extends ArrayAdapter {

    private final Context context;
    private JobField[] values;
    private final int resourceForRow;
    private Activity activity;

    public DepartmentArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        resourceForRow = R.layout.job_group_list_row_detail_dark;
    }

    public DepartmentArrayAdapter(Context context, int layoutResourceId, List<JobField> jobFields, Activity aktivita) {
        super(context, layoutResourceId, jobFields);
        this.context = context;
        this.activity = aktivita;
        // Rows are read from this array, which is taken once here; later adds or removals in the
        // list do not reach getView.
        this.values = jobFields.toArray(new JobField[jobFields.size()]);
        resourceForRow = R.layout.locality_list_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(resourceForRow, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.lokalitaNameListRowTextView);
        textView.setText(values[position].getNazev());

        TextView countTextView = (TextView) rowView.findViewById(R.id.localitaCountListRowTextView);
        // A count of 1 takes nabidka_string, 2 to 4 take nabidky_string, and any other count takes
        // nabidek_string; for example, 3 gives "3 " followed by nabidky_string.
        if (values[position].getCount() == 1) {
            countTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidka_string));
        } else if (1 < values[position].getCount() && values[position].getCount() < 5) {
            countTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidky_string));
        } else {
            countTextView.setText(values[position].getCount() + " " + context.getString(R.string.nabidek_string));
        }

        return rowView;
    }
}
