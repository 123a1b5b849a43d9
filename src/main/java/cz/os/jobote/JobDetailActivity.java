/*
 * Shows one job advert from the launching Intent's extras and offers share and apply actions.
 * Share checks the guest flag, then runs GetLinkTask, which fetches a link off the UI thread and
 * posts the share dialog back to it. Apply fills a reused dialog from saved preferences, checks
 * the email and runs ApplyTask, which closes the dialog and toasts on "ok" or toasts the server's
 * text otherwise. Both tasks share the barProgressDialog field, shown in onPreExecute and
 * dismissed in onPostExecute. The "openForTutorial" extra starts two chained help dialogs, and the
 * second one finishes the activity.
 */
package cz.os.jobote;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.os.jobote.networking.NetworkManager;

public class JobDetailActivity extends ActionBarActivity {

	private ActionBar actionBar;
	/**
	 * Created once in onCreate and reused on every apply click; closeDialog dismisses this same
	 * instance from ApplyTask.
	 */
	private Dialog dialog;
	/**
	 * Replaced by each displayProgressBar call and dismissed by hideProgressBar;
	 * setProgressBarMessage relies on onPreExecute having set it before doInBackground runs.
	 */
	private ProgressDialog barProgressDialog;
	private Context context;
	private Activity activity;
	/**
	 * Keeps the typed apply message between dialog openings: the TextWatcher copies each change
	 * here and the next click restores it. Null until the user first types.
	 */
	private String applyMessage;

	/**
	 * Sent as the first ApplyTask parameter, converted to a string.
	 */
	int advertId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		// The launching Intent must carry extras; a missing "jobID" key gives 0.
		advertId = getIntent().getExtras().getInt("jobID");

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		dialog = new Dialog(this);
		setContentView(R.layout.job_detail_activity);

		final Bundle extras = getIntent().getExtras();
		context = this;
		activity = this;

		TextView companyTextView = (TextView) findViewById(R.id.companyValueTextView);
		companyTextView.setText((CharSequence) extras.get("company"));

		TextView rewardTextView = (TextView) findViewById(R.id.rewardValueEdiTextView);
		rewardTextView.setText((CharSequence) extras.get("reward"));

		// The reward extra must be present, since length() is called on it; an empty reward hides
		// the whole reward row.
		if (((CharSequence) extras.get("reward")).length() == 0) {
			LinearLayout rewardLayout = (LinearLayout) findViewById(R.id.rewardFieldsLayout);
			rewardLayout.setVisibility(View.GONE);

		}
		TextView locationTextView = (TextView) findViewById(R.id.locationValueTextView);
		locationTextView.setText((CharSequence) extras.get("location"));

		LinearLayout shareLayout = (LinearLayout) findViewById(R.id.linearLayoutShare);
		LinearLayout applyLayout = (LinearLayout) findViewById(R.id.linearLayoutApply);

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Defaults to false, so a user without this preference is treated as registered.
				boolean isGuestUser=prefs.getBoolean("actualUserIsGuest", false);
				if (isGuestUser) {
				Toast.makeText(context,
						context.getString(R.string.only_registered_user_can_share),
						Toast.LENGTH_LONG).show();
				} else {
					// When offline the click does nothing and shows no message.
					if (MainActivity.isOnline(context)) {
						GetLinkTask getLinkTask = new GetLinkTask();
						// rewardID becomes params[0], which only reaches showShareDialog as its
						// position; the network call reads both IDs from the Intent itself.
						getLinkTask.execute(extras.getInt("rewardID"));
					}
				}

			}
		});

		applyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Preferences are read at click time so the dialog reflects the current values;
				// any missing key gives null, and the token is passed on as it is.
				final String sessionToken = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).getString(
								"prefJoboteSessionToken", null);
				final String emailForEditText = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).getString(
								"prefUserEmail", null);
				final String nameForEditText = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).getString(
								"prefUserName", null);
				final String telForEditText = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext()).getString(
								"prefUserTelNumber", null);

				// Setting the content view again replaces the dialog's views, so the fields are
				// refilled and new listeners are attached on every opening.
				dialog.setContentView(R.layout.apply_for_position);
				dialog.setTitle(context.getString(R.string.repply_text));
				final EditText nameEditText = (EditText) dialog
						.findViewById(R.id.editTextNamelApply);
				nameEditText.setText(nameForEditText);
				final EditText mailEditText = (EditText) dialog
						.findViewById(R.id.editTextMailApply);
				mailEditText.setText(emailForEditText);
				final EditText messageEditText = (EditText) dialog
						.findViewById(R.id.editTextMessageApply);
				final EditText telText = (EditText) dialog
						.findViewById(R.id.editTextPhoneApply);
				telText.setText(telForEditText);
				messageEditText.setText(applyMessage);
				messageEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						applyMessage = s.toString();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				ImageButton dialogButton = (ImageButton) dialog
						.findViewById(R.id.imageButtonSendApply);
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (SignUpActivity.isValidEmail(mailEditText.getText()
								.toString())) {

							if (MainActivity.isOnline(context)) {
								
								// Only the advert ID is logged; the candidate's details stay out of the system log.
								Log.i("SENDING APPLY"	,"VALUES:"+advertId);
								
								// Argument order must match ApplyTask: advert id, token, name,
								// phone, email, message. These go by position to
								// sendApplyForPosition.
								new ApplyTask()
										.execute(String.valueOf(advertId),
												sessionToken,
												nameEditText.getText()
														.toString(), telText
														.getText().toString(),
												mailEditText.getText()
														.toString(),
												messageEditText.getText()
														.toString());
							}
						} else {
							// An invalid email leaves the dialog open so the user can correct it.
							Toast.makeText(
									context,
									context.getString(R.string.invalid_email),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.show();

			}
		});

		setTitle(extras.getString("title"));

		WebView descriptionWebView = (WebView) findViewById(R.id.textViewPositionDescription);
		String description = extras.getString("description");
		// JavaScript is off for the description, so only its markup is rendered.
		descriptionWebView.getSettings().setJavaScriptEnabled(false);
		// The description arrives with escaped angle brackets. Unescaping them lets the WebView
		// render it as markup, so "&lt;b&gt;" becomes "<b>".
		description = description.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		descriptionWebView.loadDataWithBaseURL("", description, "text/html", "utf-8", "");

		Log.w("html", description);
		// Defaults to false, so the tutorial dialogs appear only when a caller sets this flag.
		if (extras.getBoolean("openForTutorial", false)) {
			showHelpDialog2(this);

		}
	}

	/**
	 * The Up arrow finishes this activity instead of navigating to a parent. Other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {

		// On Home Button click
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs on the UI thread through showShareDialogThread. A null url shows a toast. Otherwise it
	 * builds a message such as "Bakery is loking for Cook. Apply today! " from company "Bakery"
	 * and title "Cook", and opens a bottom-anchored dialog with two share buttons.
	 */
	public void showShareDialog(int position, final String url) {

		if (url != null) {

			final String headerMessage = (getIntent().getExtras().getString(
					"company")
					+ " is loking for "
					+ getIntent().getExtras().getString("title") + ". " + "Apply today! ");
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.share_dialog);
			dialog.setCanceledOnTouchOutside(true);

			// The dialog is shown first and then moved to the bottom of the screen.
			dialog.show();
			dialog.getWindow().setGravity(Gravity.BOTTOM);

			ImageButton dialogButton = (ImageButton) dialog
					.findViewById(R.id.shareOnFB);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final String headerMessage = (getIntent().getExtras()
							.getString("company")
							+ " is loking for "
							+ getIntent().getExtras().getString("title") + ". "
							+ "Apply today! ");
					// Hands the link and the message to the share activity as the "url" and
					// "header_message" extras.
					Intent intent = new Intent(JobDetailActivity.this,
							FacebookShareActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("header_message", headerMessage);
					context.startActivity(intent);

				}
			});

			ImageButton shareOtherButton = (ImageButton) dialog
					.findViewById(R.id.shareOtherImageButton);
			shareOtherButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Passes a fixed label, the job title, the header message and the link to
					// NetworkManager's generic share.
					NetworkManager.shareOtherType(context, "Jobote",
							getIntent().getExtras().getString("title"),
							headerMessage, url);

				}
			});

		} else {
			Toast.makeText(context,
					context.getString(R.string.cannot_found_link_4_sharing),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Called from doInBackground, so the change is posted to the UI thread, where dialog views
	 * must be updated.
	 */
	private void setProgressBarMessage(final CharSequence message) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				barProgressDialog.setMessage(message);

			}
		});

	}

	/**
	 * Lets GetLinkTask open the share dialog from its worker thread by posting it to the UI
	 * thread.
	 */
	private void showShareDialogThread(final int position, final String link) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showShareDialog(position, link);

			}
		});

	}

	/**
	 * Builds a fresh indeterminate spinner on each call and keeps only the latest one in the
	 * field.
	 */
	private void displayProgressBar() {
		barProgressDialog = new ProgressDialog(activity);

		barProgressDialog.setTitle(context.getString(R.string.please_wait));
		barProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		barProgressDialog.show();

	}

	private void hideProgressBar() {

		barProgressDialog.dismiss();
	}

	/**
	 * Reads the session token (null if absent) and asks NetworkManager for a share link using the
	 * "rewardID" and "jobID" extras. It posts the share dialog with whatever comes back, so a null
	 * link ends in the "cannot find link" toast, and it hides the spinner when done.
	 */
	private class GetLinkTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			displayProgressBar();
		}

		@Override
		protected String doInBackground(Integer... params) {
			setProgressBarMessage(context
					.getString(R.string.loading_url_from_server));
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			String sessionToken = prefs.getString("prefJoboteSessionToken",
					null);

			String shareUrl = NetworkManager.getShareLink(context,
					sessionToken, getIntent().getExtras().getInt("rewardID"),
					getIntent().getExtras().getInt("jobID"));

			setProgressBarMessage(shareUrl);
			showShareDialogThread(params[0], shareUrl);

			return shareUrl;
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

	/**
	 * Posts a short toast to the UI thread so the worker thread of ApplyTask can report results.
	 */
	private void displayToastik(final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Dismisses the shared apply dialog on the UI thread. It is called from ApplyTask's worker
	 * thread.
	 */
	private void closeDialog() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				dialog.dismiss();

			}
		});

	}

	/**
	 * Sends the application in the background. An "ok" reply, in any letter case, closes the
	 * dialog and shows the success toast. Any other non-null reply is shown as a toast. A null
	 * reply shows nothing and leaves the dialog open.
	 */
	private class ApplyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			displayProgressBar();

		}

		@Override
		protected String doInBackground(String... params) {

			String response = NetworkManager.sendApplyForPosition(params[0],
					params[1], params[2], params[3], params[4], params[5]);

			if (response != null) {

				if (response.equalsIgnoreCase("ok")) {

					closeDialog();

					displayToastik(getString(R.string.response_successfully_send));

				} else {

					displayToastik(response);
				}

			}

			// The result is unused; onPostExecute only hides the spinner, whatever the outcome.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			hideProgressBar();

		}
	}

	/**
	 * First tutorial step on this screen. Touches outside are ignored, so only the button moves
	 * on. It opens step three before dismissing itself.
	 */
	public void showHelpDialog2(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.help_dialog_step2b);
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.connect2companyBtnTextOK);
		// on click continue with the next help step
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showHelpDialog3(context);
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	/**
	 * Last tutorial step. Touches outside are ignored, so the button is the only way out.
	 */
	public void showHelpDialog3(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.help_dialog_step3b);
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		Button dialogButton = (Button) dialog
				.findViewById(R.id.connect2companyBtnTextOK);
		// on click close the help dialog and the activity
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				dialog.dismiss();

			}
		});

		dialog.show();

	}

}
