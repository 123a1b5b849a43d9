/*
 * Shows a fixed array of Job objects as list rows with title, location, reward, company, a
 * favorites checkbox and buttons for details and sharing. The list constructor copies the jobs
 * into an array, and getView binds each row through a view holder kept in the row's tag. Toggling
 * favorites writes to the database and also updates the Job in the array. Sharing checks the guest
 * flag and connectivity, then runs GetLinkTask, which fetches a link in the background and posts
 * the share dialog to the UI thread through the activity. The progress dialog field is shared:
 * displayProgressBar must create it before setProgressBarMessage or hideProgressBar touch it.
 */
package cz.os.jobote.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.os.jobote.FacebookShareActivity;
import cz.os.jobote.JobDetailActivity;
import cz.os.jobote.MainActivity;
import cz.os.jobote.R;
import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Job;
import cz.os.jobote.networking.NetworkManager;

import java.util.List;

public class DetailListArrayAdapter extends ArrayAdapter {
	private final Context context;
	private DatabaseHandler db;
	/**
	 * Snapshot of the list taken in the constructor; getCount and getView read only this array, so
	 * later changes to the passed list are not shown.
	 */
	private Job[] values;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Replaced by a new dialog on each share; message updates and dismissal go to the most
	 * recently created one.
	 */
	private ProgressDialog barProgressDialog;
	/**
	 * Layout inflated for every row, fixed by the constructor rather than taken from the resource
	 * argument.
	 */
	private final int resourceForRow;
	/**
	 * Used to post UI work from GetLinkTask's background thread; only the list constructor sets
	 * it.
	 */
	private Activity activity;

	/**
	 * Chooses the dark row layout but leaves values, db, activity and the inflater unset.
	 */
	public DetailListArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		resourceForRow = R.layout.job_group_list_row_detail_dark;
		mLayoutInflater = null;
	}

	public DetailListArrayAdapter(Context context, int resource,
			List<Job> objects, Activity activity) {
		super(context, resource, objects);
		this.context = context;
		this.activity = activity;

		// Sizing the target array to the list lets toArray fill it directly.
		values = objects.toArray(new Job[objects.size()]);
		resourceForRow = R.layout.job_group_list_row_detail_final;
		mLayoutInflater = LayoutInflater.from(context);
		db = new DatabaseHandler(context);
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Job getItem(int position) {

		// Re-reads the job from the database by id, so the result reflects stored state such as
		// the favorites flag rather than the array copy.
		return db.getJob(values[position].getJobid());
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id; ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		final DetailViewHolder detailViewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views looked up once and cached in the tag.
		if (rowView == null) {

			rowView = mLayoutInflater.inflate(resourceForRow, parent, false);
			// configure view holder
			detailViewHolder = new DetailViewHolder();
			detailViewHolder.jobTitleView = (TextView) rowView
					.findViewById(R.id.textViewRowTitle);
			detailViewHolder.localityTextView = (TextView) rowView
					.findViewById(R.id.textViewPopisPozice);
			detailViewHolder.moneyTextView = (TextView) rowView
					.findViewById(R.id.moneyTextView);
			detailViewHolder.companyTextView = (TextView) rowView
					.findViewById(R.id.companyTextView);

			detailViewHolder.relativeLayout = (RelativeLayout) rowView
					.findViewById(R.id.jobTitleHeaderLinearLayout);
			detailViewHolder.shareBtn = (Button) rowView
					.findViewById(R.id.button2);
			detailViewHolder.detailsBtn = (Button) rowView
					.findViewById(R.id.detailsButton);
			detailViewHolder.favoritesCheckBox = (CheckBox) rowView
					.findViewById(R.id.checkBoxFavorites);
			// A TextView must be selected for marquee scrolling to run when its layout enables it.
			detailViewHolder.jobTitleView.setSelected(true);
			detailViewHolder.rewardImage = (ImageView) rowView
					.findViewById(R.id.imageViewReward);
			detailViewHolder.detailListRowLayout = (LinearLayout) rowView
					.findViewById(R.id.detailListRowLayoutId);

			rowView.setTag(detailViewHolder);
		} else {
			// Recycled rows reuse the cached holder and skip the findViewById lookups.
			detailViewHolder = (DetailViewHolder) rowView.getTag();
		}
		// fill data
		detailViewHolder.detailListRowLayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the job's fields as seven extras; the header layout and details
						// button build the same intent. Listeners are rebound on every getView so
						// a recycled row captures its current position.
						Intent intent = new Intent(context,
								JobDetailActivity.class);
						intent.putExtra("title",
								values[position].getJobTitle());
						intent.putExtra("jobID", values[position].getJobid());
						intent.putExtra("description",
								values[position].getDescription());
						intent.putExtra("location",
								values[position].getLocation());
						intent.putExtra("reward", values[position].getReward());
						intent.putExtra("company",
								values[position].getCompanyTitle());
						intent.putExtra("rewardID",
								values[position].getRewardID());

						context.startActivity(intent);

					}
				});

		detailViewHolder.jobTitleView.setText(values[position].getJobTitle());
		detailViewHolder.localityTextView
				.setText(values[position].getLocation());
		// Concatenation with an empty string turns the reward into a String for setText.
		detailViewHolder.moneyTextView.setText(values[position].getReward()
				+ "");
		detailViewHolder.companyTextView.setText(values[position]
				.getCompanyTitle());
		// Stored favorites flag is an int; toBoolean maps it to the checkbox state.
		detailViewHolder.favoritesCheckBox.setChecked(toBoolean(values[position]
				.getInFavorites()));

		// The reward icon appears only when the reward string has at least one character.
		if (values[position].getReward().length() != 0) {
			detailViewHolder.rewardImage.setVisibility(View.VISIBLE);
		} else {
			detailViewHolder.rewardImage.setVisibility(View.GONE);
		}
		detailViewHolder.favoritesCheckBox
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						DatabaseHandler db = new DatabaseHandler(context);

						// Read after the click has toggled the box, so it is the new state, stored
						// as 1 or 0.
						int value = detailViewHolder.favoritesCheckBox
								.isChecked() ? 1 : 0;
						Log.i("Value", value + "");
						db.updateInFavorites(values[position].getJobid(),
								value);
						// Updating the array copy keeps the checkbox right when the row is rebound
						// after scrolling.
						values[position].setInFavorites(value);
						if (value == 1) {
							Toast.makeText(
									context,
									context.getString(R.string.adet_to_favoritest_toast),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.removed_from_favorites_toast),
									Toast.LENGTH_LONG).show();
						}

					}
				});

		detailViewHolder.relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JobDetailActivity.class);
				intent.putExtra("title", values[position].getJobTitle());
				intent.putExtra("jobID", values[position].getJobid());
				intent.putExtra("description", values[position].getDescription());
				intent.putExtra("location", values[position].getLocation());
				intent.putExtra("reward", values[position].getReward());
				intent.putExtra("company", values[position].getCompanyTitle());
				intent.putExtra("rewardID", values[position].getRewardID());

				context.startActivity(intent);
			}
		});
		detailViewHolder.detailsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JobDetailActivity.class);
				intent.putExtra("title", values[position].getJobTitle());
				intent.putExtra("jobID", values[position].getJobid());
				intent.putExtra("description", values[position].getDescription());
				intent.putExtra("location", values[position].getLocation());
				intent.putExtra("reward", values[position].getReward());
				intent.putExtra("company", values[position].getCompanyTitle());
				intent.putExtra("rewardID", values[position].getRewardID());

				context.startActivity(intent);
			}
		});

		detailViewHolder.shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Guest status comes from default shared preferences and counts as false when
				// absent.
				SharedPreferences SP = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (SP.getBoolean("actualUserIsGuest", false)) {
					Toast.makeText(
							context,
							context.getString(R.string.only_registered_user_can_share),
							Toast.LENGTH_LONG).show();
				} else {
					// When offline nothing happens and no message is shown.
					if (MainActivity.isOnline(context)) {
						// The row position is the task's single parameter and indexes values in
						// the background.
						new GetLinkTask().execute(position);
					}
				}

			}
		});
		return rowView;
	}

	public void showShareDialog(final int position, final String url) {
		// A null url, as returned when no link could be fetched, gets a toast instead of the
		// dialog.
		if (url != null) {
			final String headerMessage = values[position].getCompanyTitle()
					+ " is loking for " + values[position].getJobTitle()
					+ ". Apply today! ";
			// Let the user choose where to share the link
			final Dialog dialog = new Dialog(context);

			// Window features must be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			// Gravity is set through the dialog's window after show, placing it at the screen
			// bottom.
			dialog.getWindow().setGravity(Gravity.BOTTOM);

			ImageButton shareOnFB = (ImageButton) dialog
					.findViewById(R.id.shareOnFB);
			shareOnFB.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the same text as the outer headerMessage for the Facebook share
					// activity.
					String headerMessage = values[position].getCompanyTitle()
							+ " is loking for "
							+ values[position].getJobTitle()
							+ ". Apply today! ";
					Intent intent = new Intent(context,
							FacebookShareActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("header_message", headerMessage);
					context.startActivity(intent);
				}
			});
			ImageButton shareOther = (ImageButton) dialog
					.findViewById(R.id.shareOtherImageButton);
			shareOther.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Hands the app name, job title, header text and link to NetworkManager for
					// the other share route.
					NetworkManager.shareOtherType(context, "Jobote",
							values[position].getJobTitle(), headerMessage, url);

				}
			});
		} else {
			Toast.makeText(context,
					context.getString(R.string.cannot_found_link_4_sharing),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and show and dismiss the progress
	 * dialog; doInBackground runs the network call and reaches the UI only through runOnUiThread.
	 */
	private class GetLinkTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayProgressBar();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Get link from server
			setProgressBarMessage(context
					.getString(R.string.loading_url_from_server));
			SharedPreferences SP = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A missing session token is passed on as null.
			String sessionToken = SP.getString("prefJoboteSessionToken", null);
			String link = NetworkManager
					.getShareLink(context, sessionToken,
							values[params[0]].getRewardID(),
							values[params[0]].getJobid());
			// The fetched link, possibly null, replaces the loading text in the progress dialog.
			setProgressBarMessage(link);
			// Posted before returning, so the share dialog is queued on the UI thread ahead of the
			// dismissal in onPostExecute.
			showShareDialogThread(params[0], link);
			// The returned link is passed to onPostExecute, which ignores it and only hides the
			// progress dialog.
			return link;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			hideProgressBar();
		}
	}

	private void setProgressBarMessage(final CharSequence message) {
		// Posting through the activity lets the background task update the dialog, since views may
		// only be changed on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				barProgressDialog.setMessage(message);
			}
		});
	}

	private void showShareDialogThread(final int position, final String url) {
		// The share dialog creates views, so it too must be posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showShareDialog(position, url);
			}
		});
	}

	private void displayProgressBar() {

		// The activity, not the adapter's context, owns the dialog window.
		barProgressDialog = new ProgressDialog(this.activity);
		barProgressDialog.isShowing();
		barProgressDialog.setTitle(context.getString(R.string.please_wait));
		barProgressDialog.setProgressStyle(barProgressDialog.STYLE_SPINNER);
		if (barProgressDialog.isShowing() == false) {
			barProgressDialog.show();
		}
	}

	private void hideProgressBar() {
		// Dismisses the dialog held in the field, which is the last one displayProgressBar
		// created.
		barProgressDialog.dismiss();
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated lookups; getView stores it as the
	 * row's tag.
	 */
	public class DetailViewHolder {
		TextView jobTitleView;
		TextView localityTextView;
		TextView moneyTextView;
		TextView companyTextView;
		Button shareBtn;
		Button detailsBtn;
		CheckBox favoritesCheckBox;
		ImageView rewardImage;
		RelativeLayout relativeLayout;
		LinearLayout detailListRowLayout;

	}

	/**
	 * Zero maps to false and every other value, negative ones included, maps to true; for example
	 * 1 checks the box and 0 clears it.
	 */
	public static boolean toBoolean(int pVal) {

		if (pVal == 0) {
			return false;
		}
		return true;
	}
}
