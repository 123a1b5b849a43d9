package cz.os.jobote.prefs;

import android.content.Context;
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
 	 * @see android.preference.ListPreference#setValue(java.lang.String)
 	 */
	 public void setValue(String value)
	 {
	  super.setValue(value);
	  // Shows the current entry's label as the summary whenever the value is set.
	  setSummary(getEntry());
	 }

}
