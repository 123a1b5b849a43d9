/*
 * Stores job adverts, job fields, the links between them and user accounts in one SQLite database,
 * and reads them back as model lists for the app. Adverts arrive as a JSON response whose
 * result.advertsDetails array is parsed into rows. Each advert's jobFields are collected as
 * job/field pairs and written to the relation table once all adverts are inserted. The db field is
 * shared: most methods assign it on entry and close it before returning, so no method leaves a
 * connection open for another. UpdateJobsInDB refreshes rows that already exist and stamps them
 * with the current time, which isJobOutDated later compares against a server date.
 */
package cz.os.jobote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import cz.os.jobote.R;
import cz.os.jobote.models.CompanyLonLats;
import cz.os.jobote.models.Job;
import cz.os.jobote.models.JobField;
import cz.os.jobote.models.JobFieldAndJobs;
import cz.os.jobote.models.Localities;
import cz.os.jobote.models.User;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 19;

    // Database Name
    private static final String DATABASE_NAME = "jobsManager";

    // Jobs table name
    private static String TABLE_NAME_JOBS = "TABLE_NAME_JOBS";
    /**
     * Column names of the jobs table, used both in CREATE and in every query. onCreate runs only
     * for a new file, so renaming a column also needs a higher DATABASE_VERSION to rebuild the
     * table through onUpgrade.
     */
    private static String JOBS_ID = "JOBS_ID";
    private static String JOBS_TITLE = "JOBS_TITLE";
    private static String JOBS_COMPANY = "JOBS_COMPANY";
    private static String JOBS_LOCATION = "JOBS_LOCATION";
    private static String JOBS_DESCRIPTION = "JOBS_DESCRIPTION";
    private static String JOBS_REWARD = "JOBS_REWARD";
    private static String JOBS_REWARD_ID = "JOBS_REWARD_ID";
    private static String JOBS_DEPARTMENT = "JOBS_DEPARTMENT";
    private static String JOBS_IN_FAVORITES = "JOBS_IN_FAVORITES";
    private static String JOBS_UPDATED_TIMESTAMP = "JOBS_UPDATED_TIMESTAMP";
    private static String JOBS_CREATED_TIMESTAMP = "JOBS_CREATED_TIMESTAMP";
    /**
     * Lon and lat are 0 for JSON adverts without a positive pair, and getAllLonLatsInFav relies on
     * the >0 test to leave those rows out.
     */
    private static final String JOBS_LON = "JOBS_LON";
    private static final String JOBS_LAT = "JOBS_LAT";
    private static final String JOBS_VIEWED = "JOBS_VIEWED";


        /* USER VARIABLES */

    private static String TABLE_USER_NAME = "TABLE_USER_NAME";
    /**
     * The password column holds the salt:hash text made by hashPassword, not the password itself.
     */
    private static String USER_ID = "USER_ID";
    private static String USER_NAME = "USER_NAME";
    private static String USER_TELEPHONE = "USER_TELEPHONE";
    private static String USER_EMAIL = "USER_EMAIL";
    private static String USER_PASSWORD = "USER_PASSWORD";

    /* JOBS AND JOB FIELDS */

    private String JOB_ID = "JOB_ID";
    /**
     * The same column name exists in both the relation and field tables, so queries joining those
     * two must prefix it with the table name.
     */
    private String JOBFIELD_ID = "JOBFIELD_ID";
    private String TABLE_NAME_JOB_FIELD = "TABLE_NAME_JOB_FIELD";
    private String TABLE_NAME_JOB_FIELD_RELATIONS = "TABLE_NAME_JOB_FIELD_RELATIONS";
    private String JOBFIELD_TEXT = "JOBFIELD_TEXT";


    private List<Job> allJobs;
    /**
     * Shared connection reference, reassigned by most methods and closed before they return. After
     * a close, the next getReadableDatabase or getWritableDatabase call opens the file again.
     */
    private SQLiteDatabase db;

    private static String DEPARTMENT2 = " Business/Strategic Management";
    private static String LOREM_IPSUM = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc dictum odio in congue varius. Donec sollicitudin turpis vitae lorem semper, congue vulputate sapien tristique. Duis porttitor urna libero. Praesent quis magna vel urna ornare feugiat. Pellentesque tincidunt a lorem in euismod. Class aptent taciti sociosqu ad litora torquent per conubia nostra, per inceptos himenaeos. Maecenas a posuere tortor, venenatis laoreet neque.";

    /**
     * Nothing is opened here; the helper creates or upgrades the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The name and version arguments are ignored, so every instance uses DATABASE_NAME and
     * DATABASE_VERSION.
     */
    public DatabaseHandler(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every user column is NOT NULL, so a user with any null field, including a null password
        // that hashPassword passes through, cannot be inserted.
        String USER_TABLE = "CREATE TABLE " + TABLE_USER_NAME + " ("
                + USER_ID + " INTEGER PRIMARY KEY,"
                + USER_NAME + " TEXT NOT NULL,"
                + USER_TELEPHONE + " TEXT NOT NULL," + USER_EMAIL + " TEXT NOT NULL,"
                + USER_PASSWORD + " TEXT NOT NULL);";
        db.execSQL(USER_TABLE);

        // The cursor readers fetch by position, so this order is relied on: id 0, title 1, company
        // 2, location 3, description 4, department 5, reward id 6, reward 7, favorites 8, created
        // 9, updated 10, lon 11, lat 12, viewed 13. Favorites defaults to 0 and created to the
        // insert time.
        String CREATE_JOBS_TABLE = "CREATE TABLE " + TABLE_NAME_JOBS + " ("
                + JOBS_ID + " INTEGER PRIMARY KEY,"
                + JOBS_TITLE + " TEXT," + JOBS_COMPANY + " TEXT," + JOBS_LOCATION
                + " TEXT," + JOBS_DESCRIPTION + " TEXT," + JOBS_DEPARTMENT
                + " TEXT," + JOBS_REWARD_ID + " INTEGER," + JOBS_REWARD + " TEXT,"
                + JOBS_IN_FAVORITES + " INTEGER DEFAULT 0," +
                JOBS_CREATED_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                JOBS_UPDATED_TIMESTAMP + " DATETIME," +
                JOBS_LON + " REAL," +
                JOBS_LAT + " REAL," +
                JOBS_VIEWED + " INTEGER);";
        Log.d("DATABASE", "TABLE asi created: " + TABLE_NAME_JOBS);
        db.execSQL(CREATE_JOBS_TABLE);
        // No key or constraint, so the same job/field pair can be stored more than once.
        String CREATE_JOBS_FIELD_RELATIONS_TABLE = "CREATE TABLE " + TABLE_NAME_JOB_FIELD_RELATIONS + " ("
                + JOB_ID + " INTEGER,"
                + JOBFIELD_ID + " INTEGER);";
        db.execSQL(CREATE_JOBS_FIELD_RELATIONS_TABLE);

        // No key either; addJobFieldToDB empties this table before refilling it so repeated loads
        // do not pile up.
        String CREATE_JOBS_FIELD_TABLE = "CREATE TABLE " + TABLE_NAME_JOB_FIELD + " ("
                + JOBFIELD_ID + " INTEGER,"
                + JOBFIELD_TEXT + " TEXT);";
        db.execSQL(CREATE_JOBS_FIELD_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all four tables, so users, favorites and loaded adverts are
        // lost and onCreate rebuilds empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JOBS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JOB_FIELD_RELATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JOB_FIELD);
        onCreate(db);
    }

    /**
     * Returns true when the stored update time is earlier than changedDate. Both must be
     * yyyy-MM-dd HH:mm:ss, the pattern this class writes. Equal times give false, because before
     * is strict.
     */
    public boolean isJobOutDated(int jobId, final String changedDate) {
        SQLiteDatabase db = this.getReadableDatabase();

        // JOBS_ID is the primary key, so the cursor holds at most one row.
        Cursor cursor = db.query(TABLE_NAME_JOBS, new String[]{JOBS_UPDATED_TIMESTAMP},
                JOBS_ID + "=?",
                new String[]{String.valueOf(jobId)}, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String stringDate = cursor.getString(0);
            if (stringDate != null) {
                // The pattern has no time zone, so both strings are read as local time, matching
                // how UpdateJobsInDB and addJobToDB(String) format the current time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date datefromDB = format.parse(stringDate);
                    Date datefromJobote = format.parse(changedDate);
                    if (datefromDB.before(datefromJobote)) {
                        cursor.close();
                        // This local db is the helper's own connection, so closing it also closes
                        // it for the other methods until they reopen.
                        db.close();
                        return true;
                    } else {
                        cursor.close();
                        db.close();
                        return false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    cursor.close();
                    db.close();
                }
            }
        }

        // Reached when the job is absent, its update time is null or a date failed to parse, so
        // all of these count as outdated. Only the parse failure has closed the cursor already.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return true;
    }

    /**
     * Method for inserting User into database.
     *
     * @param user
     */
    public void addUser(User user) {
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_NAME, user.getUsername());
        values.put(USER_TELEPHONE, user.getPhone());
        values.put(USER_EMAIL, user.getEmail());
        values.put(USER_PASSWORD, hashPassword(user.getPassword()));
        Log.d("DATABASE", "Chystam se vlozit job do databaze");
        if (sdb != null) {
            Log.d("DATABASE", "INSERUJI USERA do database");
            // No USER_ID is put, so SQLite gives the INTEGER PRIMARY KEY the next row id.
            sdb.insert(TABLE_USER_NAME, null, values);
            sdb.close();
        } else {
            Log.d("DATABASE", "Selhalo to :(");
        }
    }

    /**
     * Salted PBKDF2 hash of a password, kept as "salt:hash" in Base64, so the database never holds
     * the password itself. A null password stays null.
     */
    private static String hashPassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            // A fresh 16-byte salt per call makes two hashes of the same password differ. A later
            // check must split the stored text at ':' and reuse that salt.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10000 iterations and a 256-bit key give 32 hash bytes. Checking a password means
            // deriving again with these exact numbers and comparing the bytes.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // With NO_WRAP, 16 salt bytes become 24 characters and 32 hash bytes become 44, so the
            // stored text is 24 + 1 + 44 = 69 characters.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the checked exception out of addUser's signature; a missing algorithm
            // surfaces there as an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Method for inserting one Job into database.
     *
     * @param job
     */
    public void addJobToDB(Job job) {
        // Only the listed columns are set. Favorites and created come from the table defaults,
        // while updated, lon and lat stay NULL. Such a row sorts last in getAllJobsIds and counts
        // as outdated in isJobOutDated.
        SQLiteDatabase sdb = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(JOBS_ID, job.getJobid());
        values.put(JOBS_TITLE, job.getJobTitle());
        values.put(JOBS_LOCATION, job.getLocation());
        values.put(JOBS_COMPANY, job.getCompanyTitle());
        values.put(JOBS_DESCRIPTION, job.getDescription());
        values.put(JOBS_DEPARTMENT, job.getDepartment());
        values.put(JOBS_REWARD, job.getReward());
        values.put(JOBS_REWARD_ID, job.getRewardID());
        Log.d("DATABASE", "Chystam se vlozit job do databaze");
        if (sdb != null) {
            Log.d("DATABASE", "INSERUJI JOB do database");
            // The id is given explicitly, so an id already stored breaks the primary key. insert
            // then returns -1 and the old row stays unchanged.
            sdb.insert(TABLE_NAME_JOBS, null, values);
            sdb.close();
        } else {
            Log.d("DATABASE", "Selhalo to :(");
        }
    }

    /**
     * Method for getting all departments filtered by a location.
     *
     * @return List of department names
     */
    public List<String> getAllDepartments(String location) {
        List<String> deptList = new ArrayList<>();
        // For JSON-loaded rows the department is the text of the jobFields array, e.g. "[3,7]". A
        // job with "[7,3]" therefore counts as a different department.
        String selectQuery = "SELECT DISTINCT(" + JOBS_DEPARTMENT + ") FROM " + TABLE_NAME_JOBS +
                " WHERE " + JOBS_LOCATION + " = ?";
        db = this.getReadableDatabase();

        // String.valueOf turns a null location into the text "null", which matches rows whose
        // location was stored as that text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(location)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                deptList.add(cursor.getString(0));
            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return deptList;
    }

    /**
     * Method for getting all locations.
     *
     * @return List of all localities
     */
    public List<Localities> getAllLocations() {
        List<Localities> locList = new ArrayList<>();
        // COUNT of the column skips NULLs, so a group of rows with NULL location is reported with
        // count 0. Groups come back sorted by name.
        String selectQuery = "SELECT " + JOBS_LOCATION + ",COUNT(" + JOBS_LOCATION + ") FROM " + TABLE_NAME_JOBS + " GROUP BY " + JOBS_LOCATION + " ORDER BY " + JOBS_LOCATION;
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Localities takes the count first and the name second, the reverse of the select
                // order.
                locList.add(new Localities(cursor.getInt(1), cursor.getString(0)));
            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return locList;
    }

    /**
     * Method for getting all jobs.
     *
     * @return List of all JObs
     */
    public List<Job> getAllJobs() {
        // Select All Query
        db = this.getReadableDatabase();
        List<Job> jobsList = new ArrayList<>();

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY");
        // Created values are text, so DESC sorts them as strings. That is chronological for
        // yyyy-MM-dd HH:mm:ss values, but not for dates in another layout.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + " ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Reward text comes from index 7 and reward id from 6, the reverse of table order, and
            // index 8 is the favorites flag. The last two arguments are always 0, whatever lon and
            // lat the row holds.
            do {
                // A location stored as the text "null" is shown as "?".
                String locality = "?";
                if (!cursor.getString(3).equals("null")) {
                    locality = cursor.getString(3);
                }
                // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID

                jobsList.add(new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        locality, cursor.getString(4), cursor.getString(5), cursor.getString(7),
                        cursor.getInt(6), cursor.getInt(8), 0, 0));

            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return jobsList;
    }

    /**
     * Method for getting the IDs of all jobs.
     *
     * @return List of all job IDs
     */
    public ArrayList<Integer> getAllJobsIds() {
        db = this.getReadableDatabase();
        ArrayList<Integer> jobsList = new ArrayList<>();

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY");
        // Update stamps are yyyy-MM-dd HH:mm:ss text, so the newest refresh comes first. Rows with
        // NULL updated, as from addJobToDB(Job), sort last, since SQLite orders NULL lowest.
        String selectQuery = "SELECT " + JOBS_ID + " FROM " + TABLE_NAME_JOBS + " ORDER BY " + JOBS_UPDATED_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Log.d("DATABASE", "NALEZEN JOB");
                jobsList.add(cursor.getInt(0));

            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return jobsList;
    }

    /**
     * Method for getting all jobs filtered by a location; the department is not used.
     *
     * @return List of JObs in the location
     */
    public List<Job> getAllJobs(String locality, String department) {
        db = this.getReadableDatabase();
        List<Job> jobsList = new ArrayList<>();

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY dle lokace a departmentu");
        // The = match is exact and case-sensitive, unlike the LIKE search further below.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + " WHERE " + JOBS_LOCATION + " = ? ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(locality)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID
                Log.d("DATABASE", "NALEZEN JOB");
                jobsList.add(new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7),
                        cursor.getInt(6), cursor.getInt(8), 0, 0));

            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return jobsList;
    }

    /**
     * Method for job with selected ID.
     *
     * @return the job, null if there is no job with the ID
     */
    public Job getJob(int jobID) {
        db = this.getReadableDatabase();
        Job job;

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY dle lokace a departmentu");
        // jobID is an int, so only digits go inside the quotes. The INTEGER column converts '5' to
        // 5 before comparing, so the row is found.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + " WHERE " + JOBS_ID + " = '" + jobID + "' ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID
            Log.d("DATABASE", "NALEZEN JOB");
            job = new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7),
                    cursor.getInt(6), cursor.getInt(8), 0, 0);
            cursor.close();
            db.close();
            return job;

        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * Method for getting all jobs belonging to a job field.
     *
     * @param deptId
     * @return
     */
    public List<Job> getAllJobsByDept(String deptId) {
        db = this.getReadableDatabase();
        List<Job> jobsList = new ArrayList<>();

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY dle lokace a departmentu");
        // SELECT * over the join puts the 14 job columns first and the relation columns after
        // them, so indexes 0 to 8 still read job columns. A job linked twice to the same field is
        // returned twice.
        String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + "," +
                TABLE_NAME_JOB_FIELD_RELATIONS + " WHERE " + JOBFIELD_ID + " = ? " +
                "AND " + TABLE_NAME_JOBS + "." + JOBS_ID + "=" +
                TABLE_NAME_JOB_FIELD_RELATIONS + "." + JOB_ID + " " +
                "ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";

        // deptId is text, but the INTEGER column converts a numeric string such as "5" before
        // comparing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(deptId)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Log.d("DATABASE", "NALEZEN JOB");
                // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID
                jobsList.add(new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7),
                        cursor.getInt(6), cursor.getInt(8), 0, 0));
                Log.d("DATABASE", "NALEZEN JOB s datem: " + cursor.getString(8));
            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return jobsList;
    }

    /**
     * Method for getting all departments.
     *
     * @return List of all Departments
     */
    public List<JobField> getAllDepartments() {
        List<JobField> deptList = new ArrayList<>();
        // Inner join, so fields without any job are left out. The count is relation rows times
        // matching field rows: field 5 stored once and linked to 3 jobs gives 3.
        String selectQuery = "SELECT " + TABLE_NAME_JOB_FIELD_RELATIONS + "." + JOBFIELD_ID + "," + JOBFIELD_TEXT
                + ",COUNT(" + TABLE_NAME_JOB_FIELD + "." + JOBFIELD_ID + ")" +
                " FROM " + TABLE_NAME_JOB_FIELD_RELATIONS
                + "," + TABLE_NAME_JOB_FIELD +
                " WHERE " + TABLE_NAME_JOB_FIELD_RELATIONS +
                "." + JOBFIELD_ID + " = " + TABLE_NAME_JOB_FIELD + "." + JOBFIELD_ID +
                " GROUP BY " + TABLE_NAME_JOB_FIELD + "." + JOBFIELD_ID + " ORDER BY " + JOBFIELD_TEXT;
        db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // JobField takes id, text and count in the select's column order.
                deptList.add(new JobField(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return deptList;
    }

    /**
     * Method for emptying the jobs, job field and relation tables.
     */
    public void emptyJobsTable() {
        // The user table is kept. Favorite flags go with the job rows, so a reload starts with no
        // favorites.
        db = this.getWritableDatabase();

        if (db != null) {
            db.delete(TABLE_NAME_JOBS, null, null);
            db.delete(TABLE_NAME_JOB_FIELD, null, null);
            db.delete(TABLE_NAME_JOB_FIELD_RELATIONS, null, null);
            db.close();
        }
    }

    /*
    For adding all job fields to database.
    Optimized version, with InsertHelper
     */
    public void addJobFieldToDB(ArrayList<JobField> jobFields) {
        // A null list leaves the field table as it is, while an empty list clears it.
        if (jobFields != null) {
            db = this.getWritableDatabase();
            db.delete(TABLE_NAME_JOB_FIELD, null, null);
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_NAME_JOB_FIELD);
            // Get the numeric indexes for each of the columns that we're updating
            final int col1 = ih.getColumnIndex(JOBFIELD_ID);
            final int col2 = ih.getColumnIndex(JOBFIELD_TEXT);
            try {
                // Each execute is a separate insert with no surrounding transaction, so a failure
                // partway leaves the rows inserted so far.
                for (JobField jobField : jobFields) {
                    // Get the InsertHelper ready to insert a single row
                    ih.prepareForInsert();
                    ih.bind(col1, jobField.getId());
                    ih.bind(col2, jobField.getNazev());
                    Log.i("Adding JOBGFIELD to database", jobField.getId() + ":" + jobField.getNazev());
                    ih.execute();
                }
            } finally {
                ih.close();
                db.close();
            }
        }
    }

    /*
       For adding jobs and job fields.
    * @params ArrayList<JobFieldAndJobs>
     */
    public void addJobsAndJobFields(ArrayList<JobFieldAndJobs> jobFieldAndJobses) {
        // The pairs are appended without deleting first; only emptyJobsTable and
        // removeAllJobsWithId remove them.
        Log.i("INSERTING JOBS AND JOBS FIELD COUNT: ", jobFieldAndJobses.size() + "");
        if (jobFieldAndJobses.size() > 0) {
            db = this.getWritableDatabase();
            // add new data to the table
            if (db != null) {
                DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_NAME_JOB_FIELD_RELATIONS);
                // Get the numeric indexes for each of the columns that we're updating
                final int col1 = ih.getColumnIndex(JOB_ID);
                final int col2 = ih.getColumnIndex(JOBFIELD_ID);
                try {
                    for (JobFieldAndJobs pair : jobFieldAndJobses) {
                        // Get the InsertHelper ready to insert a single row
                        ih.prepareForInsert();
                        ih.bind(col1, pair.getJobId());
                        ih.bind(col2, pair.getJobFieldId());
                        Log.i("Adding to database", pair.getJobId() + ":" + pair.getJobFieldId());
                        ih.execute();
                    }
                } finally {
                    ih.close();
                    db.close();
                }

            }
        }

    }

    /*
       For adding jobs.
    * @param JSON response string with result.advertsDetails
    * @params Context
     */
    public void addJobToDB(String jobsJSONArray, Context context) {
        // Parses result.advertsDetails and inserts one jobs row per usable advert. Reward, address
        // and jobFields are optional and fall back to defaults. Job/field pairs are collected in a
        // list and written through addJobsAndJobFields when the loop ends.
        ArrayList<JobFieldAndJobs> jobFieldsArrayList = new ArrayList<>();

        if (jobsJSONArray != null) {
            db = this.getWritableDatabase();
            // add new data to the table
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, TABLE_NAME_JOBS);
            // Get the numeric indexes for each of the columns that we're updating
            final int colID = ih.getColumnIndex(JOBS_ID);
            final int colJOBS_TITLE = ih.getColumnIndex(JOBS_TITLE);
            final int colJOBS_LOCATION = ih.getColumnIndex(JOBS_LOCATION);
            final int colJOBS_COMPANY = ih.getColumnIndex(JOBS_COMPANY);
            final int colJOBS_DESCRIPTION = ih.getColumnIndex(JOBS_DESCRIPTION);
            final int colJOBS_DEPARTMENT = ih.getColumnIndex(JOBS_DEPARTMENT);
            final int colJOBS_REWARD = ih.getColumnIndex(JOBS_REWARD);
            final int colJOBS_REWARD_ID = ih.getColumnIndex(JOBS_REWARD_ID);
            final int colJOBS_CREATED = ih.getColumnIndex(JOBS_CREATED_TIMESTAMP);
            final int colJOBS_UPDATED = ih.getColumnIndex(JOBS_UPDATED_TIMESTAMP);
            final int colJOBS_LON = ih.getColumnIndex(JOBS_LON);
            final int colJOBS_LAT = ih.getColumnIndex(JOBS_LAT);

            try {
                JSONArray rawResponseJSONResultArray = null;
                try {
                    JSONObject rawResponseJSON = new JSONObject(jobsJSONArray);
                    JSONObject rawResponseResultObject = rawResponseJSON.getJSONObject("result");
                    rawResponseJSONResultArray = rawResponseResultObject.getJSONArray("advertsDetails");
                    Log.e("KAREL JSON RESPONSE RAW ARRAY: ", rawResponseJSONResultArray.toString());
                } catch (JSONException e) {
                    // Without the advertsDetails array nothing is inserted; finally still closes.
                    e.printStackTrace();
                    return;
                }

                for (int i = 0; i < rawResponseJSONResultArray.length(); i++) {
                    ih.prepareForInsert();
                    // Per-advert defaults: empty reward with id 0, the resource text for an unset
                    // location, empty department text and coordinates 0.
                    String reward = "";
                    String location = context.getString(R.string.location_unset_text);
                    String departments = "";
                    int rewardID = 0;
                    float lon = 0, lat = 0;
                    JSONObject o = null;

                    try {
                        o = rawResponseJSONResultArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // odměna

                    try {
                        // get throws when "reward" is missing. A JSON null passes this test but
                        // makes getJSONObject throw. Either way the catch keeps the defaults.
                        if (o.get("reward") != null) {
                            JSONObject rewardObject = o.getJSONObject("reward");
                            Log.w("REWARD OBJECT", rewardObject.toString());
                            reward = rewardObject.getString("textPrice");
                            rewardID = rewardObject.getInt("id");
                        }
                    } catch (JSONException e) {
                    }
                    // location
                    try {
                        if (o.getJSONObject("address") != null) {
                            JSONObject addressObject = o.getJSONObject("address");
                            String city = addressObject.getString("city");
                            float lonTemp = 0;
                            // A JSON null read through getString arrives as the text "null", so
                            // such a coordinate stays 0.
                            if (!addressObject.getString("longitude").equalsIgnoreCase("null")) {
                                lonTemp = (float) addressObject.getDouble("longitude");
                            }
                            float latTemp = 0;
                            if (!addressObject.getString("latitude").equalsIgnoreCase("null")) {
                                latTemp = (float) addressObject.getDouble("latitude");
                            }
                            if (!city.equalsIgnoreCase("null")) {
                                location = addressObject.getString("city");
                                Log.i("GPS SOURADNICE","Lon: "+addressObject.getString("longitude")+" Lat: + "+addressObject.getString("latitude"));
                            }
                            // Both values must be positive to be kept: lon 14.4 with lat 50.1 is
                            // stored, but lon -0.1 leaves both at 0, so a half-valid pair is never
                            // stored.
                            if (lonTemp > 0 && latTemp > 0) {
                                lon = lonTemp;
                                lat = latTemp;
                            }


                        }
                    } catch (JSONException e) {
                        Log.e("Pridavani pozice chyba",e.getMessage());
                        e.printStackTrace();
                    }

                    // fieldjobs
                    int firstPairOfAdvert = jobFieldsArrayList.size();
                    try {
                        JSONArray jobFields = o.getJSONArray("jobFields");
                        // For an advert with id 12 and jobFields [3,7], the department text is
                        // "[3,7]" and pairs (12,3) and (12,7) are added.
                        departments = jobFields.toString();
                        for (int x = 0; x < jobFields.length(); x++) {
                            jobFieldsArrayList.add(new JobFieldAndJobs(o.getInt("id"), jobFields.getInt(x)));
                            Log.i("JOB FIELDS TYPE:", o.getInt("id") + ":" + jobFields.getInt(x));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String date_created = o.getJSONObject("created").getString("date");
                        ih.bind(colID, o.getInt("id"));
                        ih.bind(colJOBS_TITLE, o.getString("title"));
                        ih.bind(colJOBS_COMPANY, o.getString("companyName"));
                        ih.bind(colJOBS_LOCATION, location);
                        ih.bind(colJOBS_REWARD_ID, rewardID);
                        ih.bind(colJOBS_REWARD, reward);
                        ih.bind(colJOBS_DESCRIPTION, o.getString("content"));
                        ih.bind(colJOBS_DEPARTMENT, departments);
                        ih.bind(colJOBS_CREATED, date_created);
                        // The update stamp is the current time in the same pattern that
                        // isJobOutDated parses.
                        ih.bind(colJOBS_UPDATED, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        ih.bind(colJOBS_LON, lon);
                        ih.bind(colJOBS_LAT, lat);
                    } catch (JSONException e) {
                        // An advert missing its id, created date, title, company or content is
                        // skipped, with its field pairs, rather than stored incomplete.
                        e.printStackTrace();
                        // With 4 pairs before this advert and 2 added for it, subList(4,
                        // 6).clear() returns the list to 4 pairs.
                        jobFieldsArrayList.subList(firstPairOfAdvert, jobFieldsArrayList.size()).clear();
                        continue;
                    }
                    // Reached only when every bind succeeded, so no partly bound row is inserted.
                    ih.execute();
                }
            } finally {
                // Runs even when the loop ends early. After the early return the list is empty,
                // and addJobsAndJobFields writes nothing because it requires size > 0.
                addJobsAndJobFields(jobFieldsArrayList);
                ih.close();
                db.close();
            }
        }

    }

    /* UPDATE JOBS TABLE */

    /*
    Deletes all jobs with jobIds from database
    /* @param ArrayList<Integer> ID of Job to delete
     */

    public void removeAllJobsWithId(ArrayList<Integer> jobsToDelete) {
        // Each id removes its job row and its relation pairs, while the field table stays. An
        // empty list only opens and closes the database.
        db = this.getWritableDatabase();
        for(int i = 0; i<jobsToDelete.size();i++) {
            // The ids are Integers, so the where text holds only digits.
            db.delete(TABLE_NAME_JOBS, JOBS_ID + " = " + String.valueOf(jobsToDelete.get(i)), null);
            db.delete(TABLE_NAME_JOB_FIELD_RELATIONS, JOB_ID + " = " + String.valueOf(jobsToDelete.get(i)), null);
        }
        db.close();
    }

    /*
    Updates all jobs in database
    /* @param JSON response string with result.advertsDetails
     */
    public void UpdateJobsInDB(String rawResponse) {

        db = this.getWritableDatabase();
        JSONArray rawResponseJSONResultArray = null;
        try {
            JSONObject rawResponseJSON = new JSONObject(rawResponse);
            JSONObject rawResponseResultObject = rawResponseJSON.getJSONObject("result");
            rawResponseJSONResultArray = rawResponseResultObject.getJSONArray("advertsDetails");
            Log.e("KAREL JSON RESPONSE RAW ARRAY: ", rawResponseJSONResultArray.toString());
        } catch (JSONException | NullPointerException e) {
            // Without the advertsDetails array, or with no answer at all (null), nothing is
            // updated.
            e.printStackTrace();
            db.close();
            return;
        }

        for (int i = 0; i < rawResponseJSONResultArray.length(); i++) {
            String reward = "";
            // The default here is "" rather than the resource text used on insert. A city given as
            // JSON null is stored as the text "null", which getAllJobs shows as "?".
            String location = "";
            int rewardID = 0;
            JSONObject o = null;

            try {
                o = rawResponseJSONResultArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // odměna
            try {
                if (o.get("reward") != null) {
                    JSONObject rewardObject = o.getJSONObject("reward");
                    Log.w("REWARD OBJECT", rewardObject.toString());
                    reward = rewardObject.getString("textPrice");
                    rewardID = rewardObject.getInt("id");
                }
            } catch (JSONException e) {
            }
            // location
            try {
                // A missing "address" makes get throw, and the catch keeps the location as "".
                if (o.get("address") != null) {
                    JSONObject addressObject = o.getJSONObject("address");
                    location = addressObject.getString("city");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String updateStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String date_created = o.getJSONObject("created").getString("date");
                // Only these columns change, so department, coordinates, created time and the
                // favorites flag survive a refresh. An advert missing title, companyName, content,
                // id or created.date is not updated.
                ContentValues data = new ContentValues();

                data.put(JOBS_TITLE, o.getString("title"));
                data.put(JOBS_COMPANY, o.getString("companyName"));
                data.put(JOBS_LOCATION, location);
                data.put(JOBS_REWARD_ID, rewardID);
                data.put(JOBS_REWARD, reward);
                // Stamping now means isJobOutDated against a server date at or before this moment
                // returns false.
                data.put(JOBS_UPDATED_TIMESTAMP, updateStamp);
                data.put(JOBS_DESCRIPTION, o.getString("content"));
                // An advert whose id is not stored matches no row and is not inserted; new adverts
                // need addJobToDB.
                db.update(TABLE_NAME_JOBS, data, JOBS_ID + "=" + o.getInt("id"), null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        db.close();

    }

    /*
    Sets the favorite flag of the selected job.
    * @params : jobID
    * int favorite,
     */
    public void updateInFavorites(int jobID, int favorite) {
        // The value is stored as given, but getAllFavoritesJobs selects only 1. So 0 removes a job
        // from the list, and 2 would be stored but never listed.
        db = this.getWritableDatabase();
        if (db != null) {
            ContentValues data = new ContentValues();
            data.put(JOBS_IN_FAVORITES, favorite);
            db.update(TABLE_NAME_JOBS, data, JOBS_ID + "=" + jobID, null);
            Log.i("InsertingData", "" + favorite);
            db.close();
        }
    }

    /**
     * Lists jobs whose favorites flag is 1, newest created first. On an SQLiteException it logs
     * and returns the jobs collected so far, often none.
     */
    public List<Job> getAllFavoritesJobs() {
        List<Job> jobsList = new ArrayList<>();
        try {
            db = this.getReadableDatabase();
            Log.w("DATABASE", "SELECTUJI VSETKY JOBY");
            String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + " WHERE " + JOBS_IN_FAVORITES +
                    " = 1 ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Log.d("DATABASE getAllFavoritesJobs", "NALEZEN JOB" + cursor.getInt(0) + cursor.getString(1) + cursor.getString(2) + "    FAVORITES: " + cursor.getString(8));
                    // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID
                    jobsList.add(new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7), cursor.getInt(6), cursor.getInt(8), 0, 0));


                } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            Log.e("DATABASE getAllFavoritesJobs", "android.database.sqlite.SQLiteException e" + e.getMessage());

        }
        return jobsList;

    }

    /**
     * Groups every job with positive coordinates by company, whatever its favorite flag.
     */
    public List<CompanyLonLats> getAllLonLatsInFav() {
        db = this.getReadableDatabase();
        List<CompanyLonLats> companyList = new ArrayList<>();
        Log.w("DATABASE", "SELECTUJI VSETKY JOBY");
        // lon and lat are not aggregated, so SQLite takes them from one row of each company's
        // group; a company with adverts at several places shows one of them.
        String selectQuery = "SELECT "+JOBS_LON+","+JOBS_LAT+","+JOBS_COMPANY+",COUNT(*) FROM " + TABLE_NAME_JOBS + " WHERE JOBS_LAT>0 AND JOBS_LON>0 GROUP BY "+JOBS_COMPANY+" ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Log.d("DATABASE", "NALEZEN JOB" + cursor.getInt(0) + cursor.getString(1) + cursor.getString(2));
                // The label carries the count, e.g. a company with 3 located jobs becomes "Name
                // (3)".
                companyList.add(new CompanyLonLats(cursor.getFloat(0), cursor.getFloat(1), cursor.getString(2) + " (" + cursor.getInt(3) + ")"));

            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return companyList;
    }

    /**
     * Searches all jobs, not only favorites. Every whitespace-separated word must appear in
     * location, title or company, newest created first.
     */
    public List<Job> getAllFavoritesJobsSearch(String s) {
        db = this.getReadableDatabase();
        // Leading whitespace yields an empty first word, and an empty s yields one empty word.
        // Either way the pattern "%%" matches any non-null value.
        String[] splitStr = s.split("\\s+");
        List<Job> jobsList = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String or = "";
        String whereString = "";
        // For "brno java" the where text has two bracketed groups joined by AND, and args holds
        // "%brno%" three times, then "%java%" three times.
        for (int i = 0; i < splitStr.length; i++) {
            or = "";
            if (i > 0) {
                or = " AND ";
            }
            whereString = whereString + or + " (" + JOBS_LOCATION + " LIKE ? ";
            whereString = whereString + " OR " + JOBS_TITLE + " LIKE ? ";
            whereString = whereString + " OR " + JOBS_COMPANY + " LIKE ?) ";
            // every search word must match the location, title or company
            String pattern = "%" + splitStr[i] + "%";
            args.add(pattern);
            args.add(pattern);
            args.add(pattern);
        }

        Log.w("DATABASE", "SELECTUJI VSETKY JOBY");
        String selectQuery = "SELECT * FROM " + TABLE_NAME_JOBS + " WHERE " + whereString + "  ORDER BY " + JOBS_CREATED_TIMESTAMP + " DESC";
        Log.i("SEARCH QUERY STRING", selectQuery);
        // Three arguments per word match the three placeholders per group, so words never enter
        // the SQL text. SQLite LIKE ignores case only for ASCII letters.
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Log.d("DATABASE", "NALEZEN JOB" + cursor.getInt(0) + cursor.getString(1) + cursor.getString(2) + "    FAVORITES: " + cursor.getString(8));
                // int id, String title, String company, String location, String jobDescription,String departmentID,String reward,int rewardID
                jobsList.add(new Job(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(7), cursor.getInt(6), cursor.getInt(8), 0, 0));


            } while (cursor.moveToNext()); // gets next section in cursor, untill there is none
        }
        cursor.close();
        db.close();
        return jobsList;

    }

    /**
     * Removes the row with the highest JOBS_ID, which need not be the last inserted one. On an
     * empty table MAX gives NULL and IN (NULL) deletes nothing.
     */
    public void deleteLastJobFromTable() {
        db = this.getWritableDatabase();
        db.delete(TABLE_NAME_JOBS, JOBS_ID + " IN (" +
                "SELECT MAX(" + JOBS_ID + ") FROM " + TABLE_NAME_JOBS + ")", null);
        db.close();
    }
}
