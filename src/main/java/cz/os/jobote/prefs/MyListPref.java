package cz.os.jobote.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

class MyListPref extends ListPreference
{
	 /**
	  * Instantiates a new my list pref.
	  *
	  * @param context the context
	  * @param attrs the attrs
	  */
	 public MyListPref(Context context, AttributeSet attrs)
	 {
	  super(context, attrs);
	 }

	 /* (non-Javadoc)
 	 * @see android.preference.ListPreference#onClick(android.content.DialogInterface, int)
 	 */
	 public void onClick(DialogInterface dialog, int which)
	 {
	  // Lets ListPreference save the chosen entry when the dialog closes.
	  super.onClick(dialog, which);
	  // Shows the current entry's label as the summary after a dialog button is pressed.
	  setSummary(getEntry());
	 }

}
