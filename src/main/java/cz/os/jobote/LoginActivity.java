/*
 * Shows the sign-in screen and, from saved default SharedPreferences, decides whether to skip it.
 * A stored guest goes straight to MainActivity. A stored account whose last login is older than
 * the limit is logged in again in the background. A more recent one is forwarded after a short
 * pause. Otherwise the user signs in with email and password, through a Facebook session, or as a
 * guest. LoginTask and FacebookLoginTask call NetworkManager off the UI thread, store the returned
 * user, session token and login time, then open MainActivity and finish; on failure they restore
 * the form.
 */
package cz.os.jobote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import cz.os.jobote.models.LoginTransferObject;
import cz.os.jobote.networking.NetworkManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoginActivity extends ActionBarActivity {

    final Handler myHandler = new Handler();

    private Context context;

    private ImageButton authButton;

    private EditText editTextEmail, editTextPassword;

    private ImageButton signInBtn;

    private ProgressBar progressBar;

    private TextView restoreSessionTextView, signUpTextView;

    private ImageButton logAsGuest;

    /**
     * Sections of the form that the progress helpers hide while a login runs and that
     * showButtonsOnFailedLogin shows again.
     */
    private FrameLayout userNameFrameLayout, passwordFrameLayout, sigInFrameLayout, fbloginFrameLayout,
            loginLikeGuestFrameLayout;

    private boolean loggedviafb = false;

    /**
     * Request code checked in onActivityResult.
     */
    private int REGISTER_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        signInBtn = (ImageButton)findViewById(R.id.loginToJoboteButton);

        signUpTextView = (TextView) findViewById(R.id.signUpTextView);

        // context is only assigned further down in onCreate, but this listener runs on a click
        // after onCreate has finished, so it is set by then.
        signUpTextView.setOnClickListener((view) -> {
            Intent i = new Intent(context, SignUpActivity.class);
            startActivity(i);
        });

        userNameFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutUseName);
        passwordFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutPassword);
        sigInFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutSignIn);
        fbloginFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutLogInViaFb);
        authButton = (ImageButton)findViewById(R.id.loginViaFB);
        loginLikeGuestFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutLogInAsGuest);

        // When offline, isOnline already shows its own toast, so the click simply does nothing
        // more.
        authButton.setOnClickListener((view) -> {
            if (isOnline()) {
                onClickLogin();
            }
        });

        getSupportActionBar().hide();

        restoreSessionTextView = (TextView)findViewById(R.id.restoreSessionTextView);

        editTextEmail = (EditText) findViewById(R.id.loginNameEditText);

        editTextPassword = (EditText) findViewById(R.id.passwordEditText);

        progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);

        logAsGuest = (ImageButton)findViewById(R.id.loginasGuestBtn);

        // The keyboard's send action on the password field reuses the sign-in button's click
        // handler, including its validation.
        editTextPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                signInBtn.performClick();
                handled = true;
            }
            return handled;
        });

        // Must be set before the auto-login code below, because isOnline reads context.
        context = getApplicationContext();

        logAsGuest.setOnClickListener((view) -> loginAsGuest());

        // Validation runs in order: online, then non-empty email, then non-empty password.
        // LoginTask receives email as params[0] and password as params[1].
        signInBtn.setOnClickListener((v) -> {
            if (isOnline()) {
                if (editTextEmail.getText().toString().length() > 0) {
                    if (!editTextPassword.getText().toString().equalsIgnoreCase("")) {
                        progressBar.setVisibility(View.VISIBLE);
                        restoreSessionTextView.setVisibility(View.VISIBLE);
                        new LoginTask().execute(editTextEmail.getText().toString(), editTextPassword.getText().toString());
                    } else {
                        Toast.makeText(context, getString(R.string.no_password_filled), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_username_filled), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Auto login
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A guest login stores an empty string rather than null here, so guests pass the null
        // check below and are routed by the guest flag.
        String logged_user = prefs.getString("prefUserEmail", null);
        long last_login = prefs.getLong("last_login_time",0);

        boolean isGuest = prefs.getBoolean("actualUserIsGuest", false);

        long mseconds = System.currentTimeMillis();

        // Milliseconds, compared with the difference of two currentTimeMillis values. Example:
        // last_login 1000 and now 864001500 gives 864000500, which is over the limit, so a fresh
        // login runs.
        int max_login_life = 864000000;

        if (logged_user != null) {
            if (isGuest) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                this.finish();
            } else {
                // When offline, this condition is false and the else branch forwards to
                // MainActivity with the stored session, however old it is.
                if (isOnline() && mseconds - last_login > max_login_life) {
                    // A stored Facebook id selects the Facebook re-login. Guests also have one
                    // ("GUEST"), but they were already handled above.
                    if (prefs.getString("prefFBID", null) != null) {
                        displayFBProgressBar();
                        Log.i("Jobote user login", "Starting log in via facebook");
                        Log.i("Jobote user login", "Current_time:" + mseconds);
                        Log.i("Jobote user login", "Last_login:" + last_login);
                        Log.i("Jobote user login", "Max_login_life:" + max_login_life);
                        // Argument order id, email, name matches params[0..2] in
                        // FacebookLoginTask.
                        new FacebookLoginTask().execute(prefs.getString("prefFBID", null), prefs
                                .getString("prefUserEmail", null), prefs.getString("prefFBName", null));
                    } else {
                        Log.i("Jobote user login", "Starting log in via jobote account");
                        Log.i("Jobote user login", "Current_time:" + mseconds);
                        Log.i("Jobote user login", "Last_login:" + last_login);
                        Log.i("Jobote user login", "Max_login_life:" + max_login_life);

                        // Replays the password that LoginTask saved after an earlier successful
                        // login.
                        new LoginTask().execute(prefs.getString("prefUserEmail", null), prefs.getString(
                                "prefUserPassword", null));
                    }
                } else {
                    Log.i("Jobote user login", "Login nod needed, session valid");
                    Log.i("Jobote user login", "Current_time:" + mseconds);
                    Log.i("Jobote user login", "Last_login:" + last_login);
                    Log.i("Jobote user login", "Max_login_life:" + max_login_life);

                    progressBar.setVisibility(View.VISIBLE);
                    userNameFrameLayout.setVisibility(View.GONE);
                    passwordFrameLayout.setVisibility(View.GONE);
                    sigInFrameLayout.setVisibility(View.GONE);
                    fbloginFrameLayout.setVisibility(View.GONE);
                    restoreSessionTextView.setVisibility(View.VISIBLE);
                    loginLikeGuestFrameLayout.setVisibility(View.GONE);
                    signUpTextView.setVisibility(View.GONE);
                    // Shows the restoring message for 1500 ms before opening MainActivity. The
                    // Handler is created on the main thread, so the runnable runs there.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        this.finish();
                    }, 1500);
                }
            }
        } else {
            // No stored user: hide the progress UI and leave the form visible.
            progressBar.setVisibility(View.GONE);
            restoreSessionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 64206) {
            // Hands the result to the session that onClickLogin made active. Any RuntimeException
            // from that is reported with a toast and the form is restored.
            try {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            } catch (RuntimeException e) {
                Toast.makeText(context, "FB login Failed :(", Toast.LENGTH_SHORT).show();
                showButtonsOnFailedLogin();
            }
        }

        if (requestCode == REGISTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
            }
        }
    }

    /**
     * Creates a new Facebook session asking for email and public_profile, makes it the active
     * session so onActivityResult can forward results to it, and opens it for reading.
     */
    private void onClickLogin() {
        displayFBProgressBar();
        Session.OpenRequest op = new Session.OpenRequest(this);
        op.setPermissions(Arrays.asList("email", "public_profile"));
        // Invoked with the session's state. An opened session triggers an asynchronous "me"
        // request whose user goes to fetchUserFbDetails. A closed state brings back the form and
        // hides the progress bar.
        op.setCallback((Session session, SessionState state, Exception exception) -> {
            if (session.isOpened()) {
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        if (user != null) {
                            fetchUserFbDetails(user, response);
                        }
                    }
                });
                request.executeAsync();
            }
            if(state.isClosed()){
                showButtonsOnFailedLogin();
                hideProgressBar();
            }
        });

        // Made active before openForRead, since the login screen's result arrives through
        // onActivityResult, which looks up the active session.
        Session session = new Session(this);
        Session.setActiveSession(session);
        session.openForRead(op);
    }

    private void fetchUserFbDetails(GraphUser user, Response response) {
        Log.i("QWE", "User is " + user.getUsername());

        String facebookID = user.getId();
        Log.i("facebookID", facebookID);
        // The email is read as a raw property of the response's graph object; it is requested
        // through the email permission.
        String email = (String)response.getGraphObject().getProperty("email");
        Log.i("email", email);
        String name = user.getName();
        Log.i("name", name);

        // All three values must be non-empty to start the server login. Otherwise they are shown
        // joined by dashes in a long toast.
        if (!facebookID.equalsIgnoreCase("") && !email.equalsIgnoreCase("") && !name.equalsIgnoreCase("")) {
            new FacebookLoginTask().execute(facebookID, email, name);
        } else {
            Toast.makeText(context, facebookID + "-" + email + "-" + name, Toast.LENGTH_LONG).show();
        }
    }

    private void showButtonsOnFailedLogin() {
        // Posted to the UI thread so doInBackground and Facebook callbacks can call this directly.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            restoreSessionTextView.setVisibility(View.GONE);
            userNameFrameLayout.setVisibility(View.VISIBLE);
            passwordFrameLayout.setVisibility(View.VISIBLE);
            sigInFrameLayout.setVisibility(View.VISIBLE);
            fbloginFrameLayout.setVisibility(View.VISIBLE);
            loginLikeGuestFrameLayout.setVisibility(View.VISIBLE);
            restoreSessionTextView.setVisibility(View.GONE);
            signUpTextView.setVisibility(View.VISIBLE);
        });
    }

    private void hideProgressBar(){
        // Only re-enables sign-in and hides the progress views. It does not bring the form back;
        // on failure showButtonsOnFailedLogin does that.
        runOnUiThread(() -> {
            signInBtn.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            restoreSessionTextView.setVisibility(View.GONE);
        });
    }

    private void displayProgressBar(){
        // Disables sign-in and hides every form section. displayFBProgressBar produces the same
        // view state and is used on the Facebook paths.
        runOnUiThread(() -> {
            signInBtn.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            restoreSessionTextView.setVisibility(View.VISIBLE);
            userNameFrameLayout.setVisibility(View.GONE);
            passwordFrameLayout.setVisibility(View.GONE);
            sigInFrameLayout.setVisibility(View.GONE);
            fbloginFrameLayout.setVisibility(View.GONE);
            loginLikeGuestFrameLayout.setVisibility(View.GONE);
            restoreSessionTextView.setVisibility(View.VISIBLE);
            signUpTextView.setVisibility(View.GONE);
        });
    }

    private void displayFBProgressBar(){
        runOnUiThread(() -> {
            signInBtn.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            restoreSessionTextView.setVisibility(View.VISIBLE);
            userNameFrameLayout.setVisibility(View.GONE);
            passwordFrameLayout.setVisibility(View.GONE);
            sigInFrameLayout.setVisibility(View.GONE);
            fbloginFrameLayout.setVisibility(View.GONE);
            loginLikeGuestFrameLayout.setVisibility(View.GONE);
            restoreSessionTextView.setVisibility(View.VISIBLE);
            signUpTextView.setVisibility(View.GONE);
        });
    }

    private void displayToastik(final String message){
        // Lets the background tasks show server messages, since toasts are made on the UI thread
        // here.
        runOnUiThread(() -> {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        });
    }

    //Logs the Base64 encoded SHA key hash of each signature of the app
    public void generateKeyHash() {
        // Digests each signing certificate of the package with SHA and logs it Base64-encoded. A
        // missing package or algorithm only logs a sad face and the stack trace.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("cz.os.jobote", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("TAG_KEY_HASH", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("TAG_KEY_HASH", ":(");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.d("TAG_KEY_HASH", ":(");
            e.printStackTrace();
        }
    }

    public boolean isOnline() {
        // Starts as true. If getActiveNetworkInfo returns null (no default network), the call on
        // it throws, which yields false plus an offline toast. A network that exists but is not
        // connecting returns false without a toast.
        boolean connected = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            connected = false;
            Toast.makeText(context, getString(R.string.device_offline), Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation dialog. The super implementation is not called, and
        // false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseJoboteDialog();
        }
        return false;
    }

    private void showCloseJoboteDialog() {
        // One listener serves both buttons: positive finishes this activity, negative does
        // nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        LoginActivity.this.finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage(getString(R.string.do_you_want_close_jobote)).setPositiveButton(getString(R.string
                .logout_popup_positive), dialogClickListener)
                .setNegativeButton(getString(R.string.logout_popup_negative), dialogClickListener).show();
    }

    public void loginAsGuest(){
        // Writes placeholder guest values: empty email and name, the text "null" as the token,
        // "GUEST" as the Facebook id and name, and the guest flag. This is what the auto-login in
        // onCreate later recognises.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefUserEmail", "");
        editor.putString("prefUserName", "");
        editor.putString("prefJoboteSessionToken", "null");
        editor.putString("prefFBID", "GUEST");
        editor.putString("prefFBName", "GUEST");

        editor.putBoolean("actualUserIsGuest", true);

        // commit writes synchronously, so MainActivity sees these values when it starts.
        editor.commit();

        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    public void hideForms(){

    }

    public void showForms(){

    }

    /**
     * params[0] is the email and params[1] the password. The String result is always null and is
     * ignored in onPostExecute.
     */
    private class LoginTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            displayProgressBar();
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on the background thread. A null result means the call gave no response object,
            // handled in the final else.
            LoginTransferObject lto = NetworkManager.loginJsonRPC(context, params[0], params[1]);

            if (lto != null) {
                // Any server message is shown, whether or not a user came back.
                if (lto.getMessage() != null) {
                    displayToastik(lto.getMessage());
                }
                // A returned user counts as success; without one the form is restored.
                if (lto.getUser() != null) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("prefUserEmail", lto.getUser().getEmail());
                    editor.putString("prefUserName", lto.getUser().getName());
                    editor.putString("prefFBName", lto.getUser().getName());
                    editor.putString("prefJoboteSessionToken", lto.getUser().getSessionToken());
                    // The phone is stored only when it is not the text "null". Otherwise any
                    // previously stored number is left in place.
                    if (!lto.getUser().getPhone().equalsIgnoreCase("null")) {
                        editor.putString("prefUserTelNumber", lto.getUser().getPhone());
                    }

                    // Kept so that auto-login in onCreate can log in again without asking.
                    editor.putString("prefUserPassword", params[1]);

                    // Starts the window that onCreate compares against max_login_life.
                    editor.putLong("last_login_time", System.currentTimeMillis());

                    editor.commit();

                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    showButtonsOnFailedLogin();
                }
            }
            else {
                // No response object at all: show the generic failure message and restore the
                // form.
                displayToastik(getString(R.string.login_failed));
                showButtonsOnFailedLogin();
            }
                return null;
            }

            @Override
            protected void onPostExecute (String result){
                super.onPostExecute(result);
                hideProgressBar();
            }
    }

    /**
     * params are Facebook id, email and name. Unlike LoginTask, onPreExecute shows no progress
     * because callers call displayFBProgressBar first. No password is stored, and the Facebook id
     * saved comes from the server's user.
     */
    private class FacebookLoginTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            LoginTransferObject lto = NetworkManager.loginViaFacebookJsonRPC(context, params[0], params[1], params[2]);

            if (lto != null) {
                if (lto.getMessage() != null) {
                    displayToastik(lto.getMessage());
                }
                if (lto.getUser() != null) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("prefUserEmail", lto.getUser().getEmail());
                    editor.putString("prefUserName", lto.getUser().getName());
                    editor.putString("prefJoboteSessionToken", lto.getUser().getSessionToken());
                    if (!lto.getUser().getPhone().equalsIgnoreCase("null")) {
                        editor.putString("prefUserTelNumber", lto.getUser().getPhone());
                    }
                    // A stored Facebook id makes the next expired auto-login in onCreate take the
                    // Facebook branch.
                    editor.putString("prefFBID", lto.getUser().getFbid());
                    // The name passed in, not the server's, is kept as the Facebook name, so
                    // re-login sends the same value.
                    editor.putString("prefFBName", params[2]);

                    editor.putLong("last_login_time", System.currentTimeMillis());

                    editor.commit();

                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    showButtonsOnFailedLogin();
                }
            }
            else {
                displayToastik(getString(R.string.login_failed));
                showButtonsOnFailedLogin();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enables sign-in and hides the progress views whether or not the login succeeded.
            hideProgressBar();
        }
    }

}
