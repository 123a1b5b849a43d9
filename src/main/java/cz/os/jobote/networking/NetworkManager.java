/*
 * Sends JSON-RPC 2.0 calls to the job-advert server and turns the replies into app objects, or
 * hands them to DatabaseHandler. Each public static method builds a parameter map, sets the shared
 * static serverURL from the configured API address, opens a new JSONRPC2Session, raises the shared
 * requestID and sends its request. Replies are parsed with org.json and come back as
 * LoginTransferObject, JobAdvertTransferObject, a JobField list or a plain string, and most
 * failures end as null. Advert sync takes two steps: getAllAdvertsJsonRPC lists advert ids and
 * change stamps, then getAllAdvertsDetailsJsonRPC fetches details for the ids the caller has
 * sorted and writes them to the database. shareOtherType opens the system share chooser.
 */
package cz.os.jobote.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;

import cz.os.jobote.database.DatabaseHandler;
import cz.os.jobote.models.Job;
import cz.os.jobote.models.JobAdvertChanged;
import cz.os.jobote.models.JobAdvertTransferObject;
import cz.os.jobote.models.JobField;
import cz.os.jobote.models.LoginTransferObject;
import cz.os.jobote.models.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager extends Activity{
    private static final String JSON_REQUEST_LOG = "JSON REQUEST";
    /**
     * Shared by every request method and overwritten at the start of each call; when building the
     * URL fails, the field keeps whatever the previous call stored.
     */
    protected static URL serverURL;
    /**
     * The system property jobote.api.url points the app at another server, such as one on this
     * machine.
     */
    private static String joboteAPIURL = System.getProperty("jobote.api.url", "https://api.jobnet.example/json/");
    /**
     * Raised before every request, so the first request sent carries id 2; the value is shared by
     * all methods and keeps growing for the life of the process.
     */
    private static int requestID = 1;


    /**
     * Starts a plain-text ACTION_SEND wrapped in a chooser titled "Share position"; name becomes
     * the subject and the body joins name, caption and link.
     */
    public static void shareOtherType(Context context, String name, String caption,
                                      String description, String link) {

        Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
        sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        // With name "Firm", caption "Driver" and a link, the body reads "Firm is loking for
        // Driver. Apply today! " followed by the link.
        sendMailIntent.putExtra(Intent.EXTRA_TEXT, name +" is loking for " + caption +". Apply today! "+ link);
        sendMailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendMailIntent, "Share position"));
    }

    public static void shareOnGooglePlus(Context context, String name, String caption,
                                         String description, String link,  Activity activity) {

    }


    /**
     * Returns a LoginTransferObject holding the User on success, or one holding only the server's
     * error message when the RPC reports an error. It returns null when the URL is malformed, the
     * session fails or the result lacks an expected field.
     */
    public static LoginTransferObject loginJsonRPC(Context context, String username, String password) {

        String method = "login";

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        User user;
        try {
            serverURL = new URL(joboteAPIURL);
            // Create new JSON-RPC 2.0 client session
            JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
            //on-line JSON config connection

            mySession.setConnectionConfigurator(new MyJSONConfig());

            // Each request needs a unique ID
            requestID++;

            // Create new JSON-RPC 2.0 request
            JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

            // Send request
            Log.i(JSON_REQUEST_LOG, method);
            JSONRPC2Response response = mySession.send(request);

            // A failed RPC still gives a response object, so the error branch below reads its
            // message instead of throwing.
            if (response.indicatesSuccess()) {
                Log.i(JSON_REQUEST_LOG, "Response received");

                JSONObject jsonResponseObject, jsonResponseUser;
                jsonResponseObject = new JSONObject(response.getResult().toString());
                Log.i(JSON_REQUEST_LOG, "sessionToken received");
                jsonResponseUser = jsonResponseObject.getJSONObject("user");
                // The user fields come from the nested "user" object, but the session token comes
                // from the outer result. The password is the one the caller passed in, because the
                // reply carries none.
                user = new User(jsonResponseUser.getInt("id"), jsonResponseUser.getString("fbid"),
                        jsonResponseUser.getString("username"), jsonResponseUser.getString("name"),
                        jsonResponseUser.getString("phone"), jsonResponseUser.getString("email"),
                        password, jsonResponseUser.getString("language"),
                        jsonResponseUser.getString("status"), jsonResponseUser.getString("role"),
                        jsonResponseObject.getString("sessionToken"));

                return new LoginTransferObject(user, null);
            } else {
                Log.w(JSON_REQUEST_LOG, response.getError().getMessage());
                return new LoginTransferObject(null, response.getError().getMessage());
            }
        } catch (JSONException e) {
            // Missing or mistyped fields land here, and control falls through to the final return
            // of null.
            Log.e(JSON_REQUEST_LOG, e.getMessage(), e);
        } catch (NullPointerException e) {
            Log.e(JSON_REQUEST_LOG, e.getMessage(), e);
            // Reached when the result or the error is null, for example a reply with neither; the
            // caller then gets a fixed message instead of null.
            return new LoginTransferObject(null, "Neda\u0139\u2122\u0102\u00ad se kontaktovat server JOBNET");
        } catch (JSONRPC2SessionException e) {
            Log.e("JOBNET JSON SEND LOGIN REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(", e);
        } catch (MalformedURLException e) {
            Log.w(JSON_REQUEST_LOG, e.getMessage(), e);
        }
        // Shared by the JSONException, session and URL failures.
        return null;
    }

    /**
     * Works like loginJsonRPC, but the four fields are nested under a single "data" parameter. A
     * successful RPC can still carry an application error inside its result.
     */
    public static LoginTransferObject registerJsonRPC(String name, String email, String password, String locale) {
        String method = "userRegistration";
        User user;

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("email", email);
        data.put("password", password);
        data.put("lang", locale);
        params.put("data", data);

        try {
            serverURL = new URL(joboteAPIURL);
            // Create new JSON-RPC 2.0 client session
            JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

            //on-line JSON config connection
            mySession.setConnectionConfigurator(new MyJSONConfig());

            // Each request needs a unique ID
            requestID++;

            // Create new JSON-RPC 2.0 request
            JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

            // Send request

            Log.w(JSON_REQUEST_LOG, method);
            Log.w(JSON_REQUEST_LOG, "Ziskavam odpoved");
            JSONRPC2Response response = mySession.send(request);
            Log.i(JSON_REQUEST_LOG, String.valueOf(response.getID()));
            if (response.indicatesSuccess()) {
                Log.i(JSON_REQUEST_LOG, "Response received");

                JSONObject jsonResponseObject, jsonResponseUser;
                jsonResponseObject = new JSONObject(response.getResult().toString());

                // Only logs; if "user" is present but "sessionToken" is not, getString below
                // throws and the method returns null.
                if (jsonResponseObject.has("sessionToken")) {
                    Log.i(JSON_REQUEST_LOG, "sessionToken received");
                }

                // Checked before "user", so a result holding both is treated as a failure carrying
                // the server's text.
                if (jsonResponseObject.has("error")) {
                    return new LoginTransferObject(null, jsonResponseObject.getString("error"));
                }

                //Registrace probehla v poradku
                if (jsonResponseObject.has("user")) {
                    jsonResponseUser = jsonResponseObject.getJSONObject("user");
                    user = new User(jsonResponseUser.getInt("id"), jsonResponseUser.getString("fbid"),
                            jsonResponseUser.getString("username"), jsonResponseUser.getString("name"),
                            jsonResponseUser.getString("phone"), jsonResponseUser.getString("email"),
                            password, jsonResponseUser.getString("language"),
                            jsonResponseUser.getString("status"), jsonResponseUser.getString("role"),
                            jsonResponseObject.getString("sessionToken"));

                    return new LoginTransferObject(user, null);
                }

            } else {
                Log.e("JSON REPSONSE NO SUCCESS", response.getError().getMessage());
                return new LoginTransferObject(null, response.getError().getMessage());
            }
        } catch (JSONException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "JSONException", e);
        } catch (NullPointerException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "JSONException", e);
            return new LoginTransferObject(null, "Neda\u0139\u2122\u0102\u00ad se kontaktovat server JOBNET");
        } catch (JSONRPC2SessionException e) {
            Log.e("JOBNET JSON SEND LOGIN REQUEST", "Doslo k neocekavane chybe bem spojeni se serverm Jobnet", e);
        } catch (MalformedURLException e) {
            Log.w(JSON_REQUEST_LOG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Sends the session token and connection code. Returns the result's "error" string if it has
     * one, otherwise its "result" string, otherwise null.
     */
    public static String companyConnectJsonRPC(Context context, String sessionToken, String connectionCode) {
        String result = null;

        String method = "companyConnect";

        Map<String, Object> params = new HashMap<>();
        params.put("sessionToken", sessionToken);
        params.put("connectionCode", connectionCode);
        try {
            // On a malformed address serverURL keeps the value from the previous call, and the
            // session below is built with it.
            serverURL = new URL(joboteAPIURL);
        } catch (MalformedURLException e) {
            Log.w(JSON_REQUEST_LOG, e.getMessage());
        }
        JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

        mySession.setConnectionConfigurator(new MyJSONConfig());

        // Each request needs a unique ID
        requestID++;

        JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

        Log.w("SignIn FB REQUEST", method);
        JSONRPC2Response response = null;
        try {
            Log.i("SignIn FB REQUEST", "Ziskavam odpoved");
            // On a session failure, response stays null, and the NullPointerException at the
            // success check sends control to the catch that returns null.
            response = mySession.send(request);
        } catch (JSONRPC2SessionException e) {
            Log.e("JOBNET JSON SEND LOGIN REQUEST", "Doslo k neocekavane chybe behemm komunikace se serverm Jobnet", e);
        }

        JSONObject jsonResponseObject;
        try {
            if (response.indicatesSuccess()) {
                Log.i(" REQUEST", response.toJSONString());
                jsonResponseObject = new JSONObject(response.getResult().toString());
                Log.i("JSON RESPONSE", jsonResponseObject.toString());
                try {
                    // JSONObject.getString throws when the key is absent, so a result without
                    // "error" goes to the catch below and then on to the "result" lookup.
                    if (jsonResponseObject.getString("error") != null) {
                        return jsonResponseObject.getString("error");
                    }
                } catch (JSONException e) {
                    Log.i("JSON RESPONSE", jsonResponseObject.toString(), e);
                }
                try {
                    // A missing "result" key is logged and leaves result null.
                    if (jsonResponseObject.getString("result") != null) {
                        result = jsonResponseObject.getString("result");
                    }
                } catch (JSONException e) {
                    Log.e("JOBNET JSON SEND LOGIN REQUEST", "Doslo k neocekavane chybe behemm komunikace se serverm Jobnet", e);
                }
            } else {
                Log.e("SignIn FB REQUEST", response.getError().getMessage());
            }
        } catch (NullPointerException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "NullPointerException", e);
        } catch (JSONException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "JSONException", e);
        }
        return result;

    }

    /**
     * Same flow and return rules as loginJsonRPC, but it identifies the user by fbid, email and
     * name. Send failures are caught separately, so the null response surfaces as the
     * NullPointerException below.
     */
    public static LoginTransferObject loginViaFacebookJsonRPC(Context context, String fbid, String email, String name) {
        LoginTransferObject loginTransferObject = null;
        User user;
        String method = "facebookLogin";

        Map<String, Object> params = new HashMap<>();
        params.put("fbid", fbid);
        params.put("email", email);
        params.put("name", name);
        try {
            serverURL = new URL(joboteAPIURL);
        } catch (MalformedURLException e) {
            Log.w(JSON_REQUEST_LOG, e.getMessage());
        }
        JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

        //on-line JSON config connection
        mySession.setConnectionConfigurator(new MyJSONConfig());

        // Each request needs a unique ID
        requestID++;

        // Create new JSON-RPC 2.0 request
        JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

        Log.w("SignIn FB REQUEST", method);
        JSONRPC2Response response = null;
        try {
            Log.i("SignIn FB REQUEST", "Ziskavam odpoved");
            response = mySession.send(request);
        } catch (JSONRPC2SessionException e) {
            Log.i("SignIn FB REQUEST", "Odpoved nedosla :(" + e.getMessage());
        }

        try {
            if (response.indicatesSuccess()) {
                Log.i(JSON_REQUEST_LOG, "Response received");

                JSONObject jsonResponseObject, jsonResponseUser;
                jsonResponseObject = new JSONObject(response.getResult().toString());
                Log.i("JSON REQUEST RESULT: ", "sessionToken received");
                jsonResponseUser = jsonResponseObject.getJSONObject("user");
                // The User receives the literal "nopass" as its password, since no password is
                // part of this login.
                user = new User(jsonResponseUser.getInt("id"), jsonResponseUser.getString("fbid"),
                        jsonResponseUser.getString("username"), jsonResponseUser.getString("name"),
                        jsonResponseUser.getString("phone"), jsonResponseUser.getString("email"),
                        "nopass", jsonResponseUser.getString("language"),
                        jsonResponseUser.getString("status"), jsonResponseUser.getString("role"),
                        jsonResponseObject.getString("sessionToken"));
                loginTransferObject = new LoginTransferObject(user, null);

            } else {
                Log.e("SignIn FB REQUEST", response.getError().getMessage());
                loginTransferObject = new LoginTransferObject(null, response.getError().getMessage());
            }
        } catch (JSONException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "JSONException", e);
        } catch (NullPointerException e) {
            Log.e("JSON REPSONSE NO SUCCESS", "JSONException", e);
            // Covers a failed send (response still null) as well as null parts of a reply.
            return new LoginTransferObject(null, "Neda\u0139\u2122\u0102\u00ad se kontaktovat server JOBNET");
        }
        // Null when a JSONException was caught; otherwise the object built in either branch.
        return loginTransferObject;
    }

    /**
     * Asks for every advert id with its last-change stamp. Returns a JobAdvertTransferObject with
     * both lists filled, or null on any failure, including an RPC error.
     */
    public static JobAdvertTransferObject getAllAdvertsJsonRPC(Context context, String sessionToken) {
        // Filled in place and returned only on success; every failure path returns null instead.
        JobAdvertTransferObject jobAdvertTransferObject = new JobAdvertTransferObject();

        String method = "getAllAdverts";
        Map<String, Object> params = new HashMap<>();
        params.put("sessionToken", sessionToken);

        try {
            serverURL = new URL(joboteAPIURL);

            // Create new JSON-RPC 2.0 client session
            JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
            //on-line JSON config connection
            mySession.setConnectionConfigurator(new MyJSONConfig());

            // Each request needs a unique ID
            requestID++;

            // Create new JSON-RPC 2.0 request
            JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

            // Send request
            Log.w(JSON_REQUEST_LOG, method);
            Log.w(JSON_REQUEST_LOG, "Ziskavam odpoved");
            JSONRPC2Response response = mySession.send(request);
            Log.i(JSON_REQUEST_LOG, response.toJSONString());
            if (response.indicatesSuccess()) {
                Log.i(" JSON REQUEST", response.getResult().toString());

                JSONObject jsonResponseObject, jsonobject;
                JSONArray jsonArray;
                jsonResponseObject = new JSONObject(response.getResult().toString());
                jsonArray = jsonResponseObject.getJSONArray("adverts");

                // For adverts [{id:5, changed:null}, {id:7, changed:{date:…}}] the id list becomes
                // [5, 7], and only 7 gets a JobAdvertChanged entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonobject = jsonArray.getJSONObject(i);
                    // org.json's JSONObject.NULL reports itself equal to null, so a JSON null
                    // "changed" skips the date step. A missing "changed" key throws JSONException,
                    // and the whole call returns null.
                    if (!jsonobject.get("changed").equals(null)) {
                        JSONObject dateObject = jsonobject.getJSONObject("changed");
                        JobAdvertChanged jobAdvertChanged = new JobAdvertChanged(jsonobject.getInt("id"), dateObject.getString("date"));
                        jobAdvertTransferObject.jobAdvertChangeds.add(jobAdvertChanged);
                    }

                    // Every advert's id is recorded, whether or not it has a change stamp.
                    jobAdvertTransferObject.jobIdIntegers.add(jsonobject.getInt("id"));
                    Log.i("JSON REQUEST", "Loopuju skrze idcka");
                }
                return jobAdvertTransferObject;
            } else {
                Log.e("JSON REQUEST", response.getError().getMessage());
            }

        } catch (JSONException e) {
            Log.i("JSON REQUEST", "Loopuju skrze idcka", e);
        } catch (NullPointerException e) {
            Log.i("JSON REQUEST", "Loopuju skrze idcka", e);
        } catch (JSONRPC2SessionException e) {
            Log.e("JOBNET JSON SEND LOGIN REQUEST", "Odpoved nedosla :(" + e.getMessage(), e);
        } catch (MalformedURLException e) {
            Log.w("JSON JSON REQUEST", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Runs up to three steps in fixed order: fetch and insert details for jobsToInsert, fetch and
     * update details for jobsToUpdate, then delete jobsToDelete locally. Empty lists skip their
     * step. Every path returns null, so results reach the caller only through the database.
     */
    public static ArrayList<Job> getAllAdvertsDetailsJsonRPC(Context context, ArrayList<Integer> jobsToInsert, final String sessionToken, ArrayList<Integer> jobsToDelete, ArrayList<Integer> jobsToUpdate, boolean last) {
        DatabaseHandler db = new DatabaseHandler(context);

        final String method = "getAdvertsDetails";
        //Getting JSON response and adding it to DB
        if (jobsToInsert.size() > 0) {

            //If it's last request, we also get Department names
            if (last) {
                // The job fields are fetched and stored before the advert details of the last
                // batch, and only when this batch has something to insert.
                db.addJobFieldToDB(getAllJobDepartmentsJSON(sessionToken));
            }

            // A one-element array lets the lambda below store the raw reply text, since a lambda
            // cannot assign a local variable.
            final String[] rawResponseString = new String[1];

            Map<String, Object> params = new HashMap<>();
            params.put("sessionToken", sessionToken);
            params.put("advertIds", jobsToInsert);
            try {
                serverURL = new URL(joboteAPIURL);

                // Create new JSON-RPC 2.0 client session
                JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
                // Each request needs a unique ID
                requestID++;
                // Create new JSON-RPC 2.0 request
                JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);
                // Send request
                Log.w("JSON RESPONSE", "Ziskavam odpoved");
                // Keeps the raw HTTP body, so the database receives the full reply text instead of
                // the parsed result.
                mySession.setRawResponseInspector(rawResponse -> rawResponseString[0] = rawResponse.getContent());

                JSONRPC2Response response = mySession.send(request);

                // After the inserts the update and delete steps below still run.
                if (response.indicatesSuccess()) {
                    // Insert failures do not stop the method: the update and delete steps below
                    // still run after an RPC error or a malformed URL.
                    db.addJobToDB(rawResponseString[0], context);
                } else {
                    Log.e(JSON_REQUEST_LOG, response.getError().getMessage());
                }
            } catch (NullPointerException e) {
                Log.w("JSON JSON REQUEST", e.getMessage(), e);
                return null;
            } catch (JSONRPC2SessionException e) {
                //Now we will try insert it manually
                Log.e("JOBNET JSON RESPONSE", "Odpoved se nepodarilo automaticky zpracovat, parsnu si to manualne ;)" + e.getMessage(), e);
                // A session exception can still leave raw text captured by the inspector, so it is
                // passed to the database anyway. The array holds null if nothing was captured.
                db.addJobToDB(rawResponseString[0], context);
                // Returning here skips both the update and the delete steps.
                return null;
            } catch (MalformedURLException e) {
                Log.w("JSON JSON REQUEST", e.getMessage(), e);
            }
        }

        // Same request as the insert step, but the captured reply goes to UpdateJobsInDB. The same
        // early returns skip the delete step.
        if (jobsToUpdate.size() > 0) {
            final String[] rawResponseString = new String[1];

            Map<String, Object> params = new HashMap<>();
            params.put("sessionToken", sessionToken);
            params.put("advertIds", jobsToUpdate);
            try {
                serverURL = new URL(joboteAPIURL);

                // Create new JSON-RPC 2.0 client session
                JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
                // Each request needs a unique ID
                requestID++;
                // Create new JSON-RPC 2.0 request
                JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);
                // Send request
                Log.w("JSON RESPONSE", "Ziskavam odpoved");
                mySession.setRawResponseInspector(rawResponse -> rawResponseString[0] = rawResponse.getContent());

                JSONRPC2Response response = mySession.send(request);

                if (response.indicatesSuccess()) {
                    db.UpdateJobsInDB(rawResponseString[0]);
                } else {
                    Log.e(JSON_REQUEST_LOG, response.getError().getMessage());
                }
            } catch (NullPointerException e) {
                Log.w("JSON JSON REQUEST", e.getMessage(), e);
                return null;
            } catch (JSONRPC2SessionException e) {
                //Now we will try to update it manually
                Log.e("JOBNET JSON RESPONSE", "Odpoved se nepodarilo automaticky zpracovat, parsnu si to manualne ;)" + e.getMessage(), e);
                db.UpdateJobsInDB(rawResponseString[0]);
                return null;
            } catch (MalformedURLException e) {
                Log.e("JSON JSON REQUEST", e.getMessage(), e);
            }

        }

        // Deletion is purely local and needs no server call, so it runs last, once any insert or
        // update step has finished without an early return.
        if (jobsToDelete.size() > 0) {
            db.removeAllJobsWithId(jobsToDelete);
        }
        return null;

    }

    /**
     * Fetches the job field map and turns each entry into a JobField with 0 as its third argument.
     * Returns null on an RPC error, a session failure or a JSON problem.
     */
    public static ArrayList<JobField> getAllJobDepartmentsJSON(String sessionToken) {

        String method = "getJobFields";
        ArrayList<JobField> listik = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("sessionToken", sessionToken);
        try {
            serverURL = new URL(joboteAPIURL);
        } catch (MalformedURLException e) {
            Log.w("JSON JSON REQUEST", "MalformedURLException" + e.getMessage(), e);
        }

        // Create new JSON-RPC 2.0 client session
        JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

        // Each request needs a unique ID
        requestID++;

        // Create new JSON-RPC 2.0 request
        JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

        // Send request
        Log.i("ALEX JSON RESPONSE", "Ziskavam odpoved");
        try {
            JSONRPC2Response response = mySession.send(request);
            if (response.indicatesSuccess()) {
                JSONObject j = new JSONObject(response.getResult().toString());
                JSONObject jobFields = j.getJSONObject("jobfields");
                // For {"3":"IT","8":"Sales"} the list holds JobField(3,"IT",0) and
                // JobField(8,"Sales",0), in the order the keys iterator yields them.
                Iterator<String> keys = jobFields.keys();

                // Each key is the job field id, its value the field name
                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.i("JSON metoda getJobFields", jobFields.getString(key));
                    // Keys must be decimal integers; otherwise Integer.parseInt throws
                    // NumberFormatException, which this method does not catch.
                    JobField jobfield = new JobField(Integer.parseInt(key), jobFields.getString(key), 0);
                    listik.add(jobfield);
                }
                return listik;
            }

        } catch (JSONRPC2SessionException | JSONException e) {
        }
        return null;
    }

    /**
     * Requests a share address for one advert and reward pair. Returns the result's "shareUrl"
     * string, or null on any failure.
     */
    public static String getShareLink(Context context, String sessionToken, int rewardID, int advertId) {
        String result = null;

        String method = "getShareUrl";

        Map<String, Object> params = new HashMap<>();
        params.put("sessionToken", sessionToken);
        params.put("rewardId", rewardID);
        params.put("advertId", advertId);

        try {
            serverURL = new URL(joboteAPIURL);
        } catch (MalformedURLException e) {
            Log.w("JSON GET SHARE LINK", e.getMessage());
        }
        JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

        // Logs the raw reply body before the library parses it, so malformed replies can still be
        // seen in the log.
        mySession.setRawResponseInspector(rawResponse -> Log.w("JSON GET SHARE RAW RESPONSE", rawResponse.getContent()));


        mySession.setConnectionConfigurator(new MyJSONConfig());

        // Each request needs a unique ID
        requestID++;

        JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

        Log.w("JSON GET SHARE LINK REQUEST", method);
        JSONRPC2Response response = null;
        try {
            Log.w("JSON GET SHARE LINK REQUEST", "Ziskavam odpoved");
            response = mySession.send(request);
        } catch (JSONRPC2SessionException e) {
            Log.e("JSON GET SHARE LINK  REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(" + e.getMessage());
        }

        JSONObject jsonResponseObject;
        try {
            // A failed send leaves response null; the NullPointerException this throws is caught
            // below, and result stays null.
            if (response.indicatesSuccess()) {
                Log.i("JSON GET SHARE LINK REQUEST", response.getResult().toString());
                jsonResponseObject = new JSONObject(response.getResult().toString());
                result = jsonResponseObject.getString("shareUrl");
            } else {
                Log.e("SignIn FB REQUEST", response.getError().getMessage());
            }
        } catch (JSONException e) {
            Log.e("JSON GET SHARE LINK  REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(" + e.getMessage(), e);
        } catch (NullPointerException e) {
            Log.e("JSON GET SHARE LINK  REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(" + e.getMessage(), e);
        }
        return result;

    }


    /**
     * Sends a candidate's name, phone, email and message as one nested "candidate" map for the
     * given advert. Returns the result's "answerSaved" value as a string, or null.
     */
    public static String sendApplyForPosition(String advertId, String sessionToken, String name, String phone, String email, String message) {

        String method = "saveAnswer";
        Map<String, Object> candidate = new HashMap<>();
        candidate.put("name", name);
        candidate.put("phone", phone);
        candidate.put("email", email);
        candidate.put("message", message);

        Map<String, Object> params = new HashMap<>();
        params.put("candidate", candidate);
        params.put("sessionToken", sessionToken);
        // Unlike getShareLink, the advert id here is passed as a String, and the server receives
        // whatever form the caller supplies.
        params.put("advertId", advertId);

        try {
            serverURL = new URL(joboteAPIURL);

        } catch (MalformedURLException e) {
            Log.e("JSON GET SHARE LINK  REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(" + e.getMessage(), e);
        }

        // Create new JSON-RPC 2.0 client session
        JSONRPC2Session mySession = new JSONRPC2Session(serverURL);

        // Each request needs a unique ID
        requestID++;

        // Create new JSON-RPC 2.0 request
        JSONRPC2Request request = new JSONRPC2Request(method, params, requestID);

        // Send request
        Log.i("SEND APPLY JSON REQUEST", method);
        Log.w("SEND APPLY JSON REQUEST", "Ziskavam odpoved");
        try {
            JSONRPC2Response response = mySession.send(request);
            // An RPC error skips this block without logging and ends at the final return of null.
            if (response.indicatesSuccess()) {
                Log.i("SEND APPLY", response.getResult().toString());
                JSONObject jsonResponseObject = new JSONObject(response.getResult().toString());
                return jsonResponseObject.getString("answerSaved");
            }
        } catch (JSONRPC2SessionException | JSONException e) {
            Log.e("JSON GET SHARE LINK  REQUEST", "Doslo k neocekavane chybe behem spojeni s Jobnet API:(" + e.getMessage(), e);
        }
        return null;
    }

}
