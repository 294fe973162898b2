/*
 * Keeps one shared handle on a local SQLite file and maps its rows onto the public fields of
 * GenericShort and Generic objects by name. Construction picks the file path and records whether
 * the file exists and when it was last modified. Download calls fetch the file or its HTTP header,
 * and a stored preference flag marks an update as due on the next launch. Each read opens the
 * file, runs one raw query and closes it again. Bracketed map values hold extra SQL, which the
 * query methods run to fill fields of objects that are already built.
 */
package ch.belletro.tdr.singelton;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import ch.belletro.tdr.App;
import ch.belletro.tdr.Constants;
import ch.belletro.tdr.R;
import ch.belletro.tdr.object.Generic;
import ch.belletro.tdr.object.GenericShort;
import ch.belletro.tdr.util.Downloader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Database {

    /**
     * Replaced on each open and closed on each close. All reads share this one handle, so they
     * must not run inside one another.
     */
    private SQLiteDatabase db = null;
    private String databasePath;

    /**
     * Set once in checkDatabase if the file existed at that point; nothing here updates it after a
     * download.
     */
    public Boolean isDatabaseFounded = false;
    public Date databaseDate;

    private Database() {
        checkDatabase();
        System.out.println(databasePath);
    }

    /**
     * The holder class loads on the first call, so the instance and its file check are created
     * lazily and once. Class initialisation makes this thread-safe.
     */
    public static Database sharedInstance() {
        return DatabaseHolder.instance;
    }

    private static class DatabaseHolder {
        private static final Database instance = new Database();
    }

    /**
     * Uses the app's external files directory when Manager reports external storage, and otherwise
     * the app's private data directory. If the file exists there, it marks the database as found
     * and records the file's modification time. An exception while resolving the path is printed
     * and ignored.
     */
    private void checkDatabase() {
        try {
            if (Manager.sharedInstance().hasExternalStorage) {
                databasePath = App.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + Constants.kDatabaseFileName;
            } else {
                ApplicationInfo appInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).applicationInfo;
                databasePath = appInfo.dataDir + File.separator + Constants.kDatabaseFileName;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        File databaseFile = new File(databasePath);
        if (databaseFile.exists()) {
            this.isDatabaseFounded = true;
            databaseDate = new Date(databaseFile.lastModified());
        }
    }

    /**
     * These three methods share one boolean preference, which is read with false as its default.
     * commit writes the flag synchronously, before returning.
     */
    public void notifyDatabaseUpdateForNextLaunch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(Constants.kUserDatabaseNeedUpdate, true);
        e.commit();
    }
    public void disableDatabaseUpdateForNextLaunch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(Constants.kUserDatabaseNeedUpdate, false);
        e.commit();
    }
    public Boolean isDatabaseUpdateNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getBoolean(Constants.kUserDatabaseNeedUpdate, false);
    }

    /**
     * Fetches the database URL from resources into databasePath, the same file that reads open.
     * The success and error notification keys are passed to Downloader.
     */
    public void downloadDatabase() {
        Downloader downloader = new Downloader(Constants.kNotificationDatabaseDownloadSuccess, Constants.kNotificationDatabaseDownloadError);
        downloader.startDownload(App.getContext().getString(R.string.kUrlDatabase), databasePath);
    }

    public void downloadDatabaseOnlineDate() {
        Downloader downloader = new Downloader(Constants.kNotificationDatabaseDateSuccess, Constants.kNotificationDatabaseDateError);
        downloader.getHTTPHeader(App.getContext().getString(R.string.kUrlDatabase));
    }

    private void open() {
        // NO_LOCALIZED_COLLATORS skips locale collator setup, so the file opens without Android's
        // locale metadata table.
        db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    private void close() {
        db.close();
    }

    /**
     * Builds one GenericShort per row. Each map entry pairs a field name (the key) with a column
     * name (the value). The column loop keeps going after a match, so every repeated column name
     * is tried.
     */
    public ArrayList<GenericShort> getGenericShortArray(String query, HashMap<String,String> genericShortMatchingObjectDatabase) {
        ArrayList<GenericShort> genericShortArray = new ArrayList<GenericShort>();
        Field[] genericShortFields = GenericShort.class.getFields();
        this.open();
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            GenericShort item = new GenericShort();
            // Map each database column onto the public field named by the matching key
            Iterator iterator = genericShortMatchingObjectDatabase.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry)iterator.next();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (pairs.getValue().equals(c.getColumnName(i))) {
                        for (int ii = 0; ii < genericShortFields.length; ii++) {
                            if (genericShortFields[ii].getName().equals(pairs.getKey())) {
                                try {
                                    // A field is written only while it still holds "", so the
                                    // first non-empty value wins. With columns title=NULL and
                                    // title="Bar" both mapped to name, NULL sets "" and "Bar" then
                                    // fills the field.
                                    if (genericShortFields[ii].get(item).equals("")) {
                                        String newValue = c.getString(i);
                                        if (newValue == null) {
                                            newValue = "";
                                        }
                                        genericShortFields[ii].set(item, newValue);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Runs only after every mapped field is set, so it sees the row's values.
            item.computeDistance();
            if (item.partnerRank.equals("")) {
                item.partnerRank = "99";
            }
            genericShortArray.add(item);
        }
        c.close();
        this.close();
        return genericShortArray;
    }

    /**
     * Fills extra fields of items that are already built. For each "[SQL]" entry, the k-th result
     * row goes to the k-th item. Rows must come back in list order, and there must be no more rows
     * than items, or get throws IndexOutOfBoundsException out of this method. Fewer rows leave the
     * later items unchanged.
     */
    public void queryGenericShortArray(ArrayList<GenericShort> genericShortArray, HashMap<String,String> genericShortMatchingObjectDatabase) {
        Field[] genericShortFields = GenericShort.class.getFields();
        Iterator iterator = genericShortMatchingObjectDatabase.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator.next();
            String query = pairs.getValue().toString();
            if (query.startsWith("[")) {
                // Drops the first and last characters, so "[SELECT a FROM t]" becomes "SELECT a
                // FROM t". Entries that do not start with "[" are skipped.
                query = query.substring(1, query.length() - 1);
                ArrayList<String> resultArray = getArrayResult(query);
                int k = 0;
                for (String value : resultArray) {
                    GenericShort item = genericShortArray.get(k);
                    for (int i = 0; i < genericShortFields.length; i++) {
                        if (genericShortFields[i].getName().equals(pairs.getKey())) {
                            try {
                                genericShortFields[i].set(item, value);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    k++;
                }
            }
        }
    }

    /**
     * Loads only the first row and returns null when there is none. Here an empty or null column
     * never overwrites a field, while a later non-empty duplicate column replaces an earlier
     * value. Media is looked up by partnerID, or by ID when partnerID is empty.
     */
    public Generic getGeneric(String query, HashMap<String,String> genericMatchingObjectDatabase, String mediaPictureGenericQuery) {
        Generic item = null;
        Field[] genericFields = Generic.class.getFields();
        this.open();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToNext()) {
            item = new Generic();
            Iterator iterator = genericMatchingObjectDatabase.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry)iterator.next();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (pairs.getValue().equals(c.getColumnName(i))) {
                        for (int ii = 0; ii < genericFields.length; ii++) {
                            if (genericFields[ii].getName().equals(pairs.getKey())) {
                                try {
                                    String newValue = c.getString(i);
                                    if (newValue == null) {
                                        newValue = "";
                                    }
                                    if (! newValue.equals("")) genericFields[ii].set(item, newValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (item.partnerRank.equals("")) item.partnerRank = "99";
            // The row is read, so the connection is closed before the media lookup opens its own.
            c.close();
            this.close();
            if (! item.partnerID.equals("")) {
                item.mediaUrlArray = getMediaWithQuery(mediaPictureGenericQuery, item.partnerID);
            } else {
                item.mediaUrlArray = getMediaWithQuery(mediaPictureGenericQuery, item.ID);
            }
        } else {
            c.close();
            this.close();
        }
        return item;
    }

    /**
     * Handles only bracketed entries that contain "$ID$". The whole result is joined into one
     * string and set on the field named by the key, replacing its value.
     */
    public void queryGeneric(Generic item, HashMap<String,String> genericMatchingObjectDatabase) {
        Field[] genericFields = Generic.class.getFields();
        Iterator iterator = genericMatchingObjectDatabase.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pairs = (Map.Entry)iterator.next();
            String query = pairs.getValue().toString();
            if (query.startsWith("[")) {
                query = query.substring(1, query.length() - 1);
                // Replace the $ID$ placeholder with the value of the named field
                int startRange = query.indexOf("$ID$");
                if (startRange != -1) {
                    // The placeholder runs from "$ID$" to the last "$", and the text between names
                    // the field. For example, "SELECT n FROM t WHERE id=$ID$" names field ID; with
                    // ID "42" the query becomes "SELECT n FROM t WHERE id=42".
                    int endRange = query.lastIndexOf("$");
                    int range = endRange - startRange;
                    if (range != 0) {
                        String value = query.substring(startRange + 1, endRange);
                        for (int i = 0; i < genericFields.length; i++) {
                            if (genericFields[i].getName().equals(value)) {
                                try {
                                    query = query.substring(0, startRange) + genericFields[i].get(item) + query.substring(endRange + 1, query.length());
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ArrayList<ArrayList<String>> resultArray = getResult(query);
                        // Rows [a] and [b, c] build "a / b / c / ", and cutting three characters
                        // leaves "a / b / c". No rows gives "", which is still assigned.
                        String result = "";
                        for (ArrayList<String> array: resultArray) {
                            for (String _value: array) {
                                result = result + _value + " / ";
                            }
                        }
                        if (! result.equals("")) result = result.substring(0, result.length() - 3);
                        for (int i = 0; i < genericFields.length; i++) {
                            if (genericFields[i].getName().equals(pairs.getKey())) {
                                try {
                                    genericFields[i].set(item, result);
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns distinct, non-empty URLs in query order and leaves out any containing
     * "/200x200.png". With no custom query, it selects the media table's URL column for this ID.
     */
    public ArrayList<String> getMediaWithQuery(String mediaPictureGenericQuery, String ID) {
        String query = mediaPictureGenericQuery;
        ArrayList<String> mediaUrlArray = new ArrayList<String>();
        ArrayList<ArrayList<String>> resultArray = null;
        if (query == null) {
            // sqlEscapeString quotes the ID, so it is compared as a string literal.
            query = "SELECT " + Constants.kMediaPictureUrlColumn + " FROM " + Constants.kMediaTable + " WHERE id=" + DatabaseUtils.sqlEscapeString(String.valueOf(ID)) + " ORDER BY " + Constants.kMediaPictureUrlColumn;
            resultArray = getResult(query);
        } else {
            // Everything from the first "$" to the last is replaced by the raw ID: "WHERE id=$ID$"
            // with ID 7 becomes "WHERE id=7". With one "$" or none, both indices are equal and
            // range is 0, so no query runs and the list comes back empty.
            int startRange = query.indexOf("$");
            int endRange = query.lastIndexOf("$");
            int range = endRange - startRange;
            if (range != 0) {
                query = query.substring(0, startRange) + ID + query.substring(endRange + 1, query.length());
                resultArray = getResult(query);
            }
        }
        if (resultArray != null) {
            for (ArrayList<String> array: resultArray) {
                for (String mediaUrl: array) {
                    if (mediaUrl.lastIndexOf("/200x200.png") == -1) {
                        if (! mediaUrl.equals("")) {
                            Boolean alreadyThere = false;
                            // A linear scan keeps the first occurrence of each URL, so order is
                            // preserved.
                            for (String mediaUrlString: mediaUrlArray) {
                                if (mediaUrlString.equals(mediaUrl)) {
                                    alreadyThere = true;
                                }
                            }
                            if (! alreadyThere ) mediaUrlArray.add(mediaUrl);
                        }
                    }
                }
            }
        }
        return mediaUrlArray;
    }

    /**
     * Returns the first column of each row, with null as "". On a query error the exception is
     * printed, the connection is closed and the rows read so far are returned.
     */
    public ArrayList<String> getArrayResult(String query) {
        ArrayList<String> resultArray = new ArrayList<String>();
        try {
            this.open();
            // open sits outside this inner try, so a failed open skips close and goes to the outer
            // catch with an empty list. try-with-resources closes the cursor before the finally
            // closes the database.
            try (Cursor c = db.rawQuery(query, null)) {
                while (c.moveToNext()) {
                    String value = c.getString(0);
                    if (value == null) value = "";
                    resultArray.add(value);
                }
            } finally {
                this.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

    /**
     * Returns each row as a list of column strings, with null as "". A failure is printed, and the
     * rows read so far are returned.
     */
    public ArrayList<ArrayList<String>> getResult(String query) {
        ArrayList<ArrayList<String>> resultArray = new ArrayList<ArrayList<String>>();
        try {
            this.open();
            try (Cursor c = db.rawQuery(query, null)) {
                while (c.moveToNext()) {
                    ArrayList<String> array = new ArrayList<String>();
                    // The row is added before it is filled, so a failure partway through keeps
                    // that partial row.
                    resultArray.add(array);
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String value = c.getString(i);
                        if (value == null) value = "";
                        array.add(value);
                    }
                }
            } finally {
                this.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultArray;
    }

}
