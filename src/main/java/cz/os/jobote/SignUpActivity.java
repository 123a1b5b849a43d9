/*
 * Collects a name, an email and the password twice, checks them on the device, then registers the
 * user through NetworkManager on an AsyncTask. The click listener runs the checks in order and
 * starts RegisterTask only when all of them pass. While the request runs, the task hides the form.
 * On success it stores the returned user and session in the default shared preferences and opens
 * MainActivity; on failure it brings the form back. UI work from the worker thread goes through
 * runOnUiThread helpers, which share the view fields set in onCreate.
 */
package cz.os.jobote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.os.jobote.models.LoginTransferObject;
import cz.os.jobote.networking.NetworkManager;

import java.util.Locale;

/**
 * Obrazovka registrace noveho uzivatele.
 */
public class SignUpActivity extends ActionBarActivity {

    private Context context;
    private ImageButton registerToJoboteButton;

    private EditText editTextName;
    private EditText editTextPass1;
    private EditText editTextPass2;
    private EditText editTextMail;

    private ProgressBar progressBar;
    private TextView restoreSessionTextView;
    private FrameLayout buttonLayout;
    private TextView userLoggedFromPreviousSession;
    private String currentLocaleString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.signup_screen);
        getSupportActionBar().hide();
        context = this;
        // Only the language code of the device locale is sent, as the fourth register argument,
        // for example "cs" for a Czech locale.
        currentLocaleString = Locale.getDefault().getLanguage();

        progressBar = (ProgressBar) findViewById(R.id.registerProgressBar);

        editTextName = (EditText) findViewById(R.id.loginNameEditText);
        editTextMail = (EditText) findViewById(R.id.editTextLoginEmail);
        editTextPass1 = (EditText) findViewById(R.id.passwordEditText);
        editTextPass2 = (EditText) findViewById(R.id.password2EditText);
        restoreSessionTextView = (TextView) findViewById(R.id.restoreSessionTextView);
        registerToJoboteButton = (ImageButton) findViewById(R.id.registerToJoboteButton);

        buttonLayout = (FrameLayout) findViewById(R.id.frameLayoutSignUp);


        registerToJoboteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: email format, non-empty name, both password fields
                // filled, then passwords equal. Only the first failing check shows its toast, and
                // nothing is sent until all of them pass.
                if (isValidEmail(editTextMail.getText())) {
                    if (editTextName.getText().length() > 0) {
                        if (editTextPass1.getText().length() > 0 && editTextPass2.getText().length() > 0) {
                            // Compared as plain strings, so every typed character counts; "abc"
                            // and "abc " do not match.
                            if (editTextPass1.getText().toString().equals(editTextPass2.getText().toString())) {
                                performRegister(editTextName.getText().toString(), editTextMail.getText().toString(), editTextPass1.getText().toString(), currentLocaleString);
                            } else {
                                Toast.makeText(context, getString(R.string.pass_missmatch), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.fill_both_pass_fields), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.fill_name), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void performRegister(String name, String email, String password, String loc) {
        // The argument order must match the params indices read in doInBackground: name, email,
        // password, locale.
        new RegisterTask().execute(name, email, password, loc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Leaving with back reports RESULT_OK to the caller with an empty intent, even
                // when nothing was registered.
                setResult(RESULT_OK, new Intent());
                finish();
                break;

        }
        // Only the back key is taken here; volume and other keys keep their usual work.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //----------------async task fieldy
    private class RegisterTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so the form is hidden and the button
            // disabled before the network call starts.
            displayProgressBar();
        }

        @Override
        protected String doInBackground(String... params) {

            // Blocking call on the worker thread; a null result is handled as a failed request
            // with the generic register_failed toast.
            LoginTransferObject lto = NetworkManager.registerJsonRPC(params[0], params[1], params[2], params[3]);


            if (lto != null) {
                if (lto.getMessage() != null) {
                    // A server message is shown whether or not a user came back.
                    displayToastik(lto.getMessage());
                }

                // A returned user is the only sign of success; without one the form is shown
                // again.
                if (lto.getUser() != null) {

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    final SharedPreferences.Editor editor = pref.edit();
                    editor.putString("prefUserEmail", lto.getUser().getEmail());
                    editor.putString("prefUserName", lto.getUser().getName());
                    // The same name is stored under both name keys.
                    editor.putString("prefFBName", lto.getUser().getName());

                    editor.putString("prefJoboteSessionToken", lto.getUser().getSessionToken());
                    // The phone is skipped when the server sent the literal text "null".
                    if (!lto.getUser().getPhone().equalsIgnoreCase("null")) {
                        editor.putString("prefUserTelNumber", lto.getUser().getPhone());
                    }
                    editor.putString("prefUserPassword", params[2]);
                    // commit writes synchronously, so the values are saved before MainActivity is
                    // started.
                    editor.commit();

                    Intent i = new Intent(context, MainActivity.class);
                    startActivity(i);
                    // Finishing removes the sign-up screen, so back from MainActivity does not
                    // return here.
                    finish();
                } else {
                    showButtonsOnFailedLogin();
                }
            } else {
                displayToastik(getString(R.string.register_failed));
                showButtonsOnFailedLogin();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs after the UI work that doInBackground posted earlier. After a failure it
            // re-enables the button that showButtonsOnFailedLogin disabled; after a success it
            // clears the spinner while the activity finishes.
            hideProgressBar();
        }
    }

    //-------------metody pouzivane k UI

    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerToJoboteButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                restoreSessionTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reverses displayProgressBar: it shows every form field again and removes the spinner and
     * session text.
     */
    private void showButtonsOnFailedLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerToJoboteButton.setEnabled(false);
                progressBar.setVisibility(View.GONE);
                editTextName.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                editTextMail.setVisibility(View.VISIBLE);
                editTextPass1.setVisibility(View.VISIBLE);
                editTextPass2.setVisibility(View.VISIBLE);
                restoreSessionTextView.setVisibility(View.GONE);
            }
        });
    }

    private void displayProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerToJoboteButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                editTextName.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                editTextMail.setVisibility(View.GONE);
                editTextPass2.setVisibility(View.GONE);
                editTextPass1.setVisibility(View.GONE);
                restoreSessionTextView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Toasts must be shown on the UI thread, and this is called from doInBackground.
     */
    private void displayToastik(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
