/*
 * Wraps the app's SQLite database, reached through the shared DatabaseHelper, with operations on
 * two tables: a queue of alerts holding latitude, longitude and accuracy, and the stored cellphone
 * number. Each instance opens the database in its constructor and keeps the handle in database
 * until close is called.
 */
package dev.dordetia.salr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    private Context context;

    private SQLiteDatabase database;

    public DBManager(Context c) {

        context = c;

        // Open database for this instance
        open();

    }

    // Open database access
    public void open() throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();

    }

    /**
     * After this the handle is closed, so open must be called again before any other method on
     * this instance.
     */
    public void close() {

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.close();

        database.close();

    }

    /* ************************* */
    /*          ALERTS           */
    /* ************************* */

    // Insert a row in Alert table with lat, lon, acc
    public long insertAlert(double latitude, double longitude, float accuracy) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.COLUMN_ALERT_LATITUDE, latitude);
        contentValues.put(DatabaseHelper.COLUMN_ALERT_LONGITUDE, longitude);
        contentValues.put(DatabaseHelper.COLUMN_ALERT_ACCURACY, accuracy);

        // Returns the new row's ID, which is the INTEGER PRIMARY KEY value, or -1 if the insert
        // fails; callers can later pass it to deleteAlert.
        return database.insert(DatabaseHelper.TABLE_NAME_ALERT, null, contentValues);

    }

    public void deleteAlert(long nAlertID) {

        // The id is a long concatenated into the where clause; an id with no matching row deletes
        // nothing.
        database.delete(DatabaseHelper.TABLE_NAME_ALERT, DatabaseHelper.COLUMN_ALERT_ID + "=" + nAlertID, null);

    }

    public boolean pendingAlerts() {

        String[] columns = new String[]{DatabaseHelper.COLUMN_ALERT_ID};
        Cursor cursor = database.query(DatabaseHelper.TABLE_NAME_ALERT, columns, null,
                null, null, null, null);

        // Counts rows from a query over the ID column; any count above zero means at least one
        // alert is still queued.
        int i = cursor.getCount();

        cursor.close();

        return (i>0);

    }

    public Alert getPendingAlert() {

        // Selects only the row with the lowest ID.
        String selectQuery = "SELECT * FROM " + DatabaseHelper.TABLE_NAME_ALERT + " ORDER BY " + DatabaseHelper.COLUMN_ALERT_ID + " ASC LIMIT 1";

        Cursor c = database.rawQuery(selectQuery, null);

        c.moveToFirst();

        Alert alert = new Alert();
        // With no rows the cursor already sits after the last row, so the loop never runs and the
        // Alert is returned just as constructed; pendingAlerts tells that case apart.
        while (!c.isAfterLast()) {

            alert.setAlertId(c.getInt(c.getColumnIndex(DatabaseHelper.COLUMN_ALERT_ID)));
            alert.setLatitude(c.getDouble(c.getColumnIndex(DatabaseHelper.COLUMN_ALERT_LATITUDE)));
            alert.setLongitude(c.getDouble(c.getColumnIndex(DatabaseHelper.COLUMN_ALERT_LONGITUDE)));
            alert.setAccuracy(c.getFloat(c.getColumnIndex(DatabaseHelper.COLUMN_ALERT_ACCURACY)));

            c.moveToNext();
        }

        c.close();

        return alert;

    }

    /* ************************* */
    /*        CELLPHONE          */
    /* ************************* */

    public void insertCellphone(String number) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseHelper.COLUMN_CELLPHONE_NUMBER, number);

        database.insert(DatabaseHelper.TABLE_NAME_CELLPHONE, null, contentValues);

    }

    public String getCellphone() {

        String[] columns = new String[] { DatabaseHelper.COLUMN_CELLPHONE_NUMBER };
        Cursor c = database.query( DatabaseHelper.TABLE_NAME_CELLPHONE, columns, null, null, null, null, null);

        String CellPhoneNumber = "";
        c.moveToFirst();
        // With several stored numbers the loop keeps overwriting, so the last row read wins; with
        // none the initial empty string is returned.
        while (!c.isAfterLast()) {
            CellPhoneNumber = c.getString(c.getColumnIndex(DatabaseHelper.COLUMN_CELLPHONE_NUMBER));
            c.moveToNext();
        }

        c.close();

        return CellPhoneNumber;

    }

    public boolean existCellphone() {

        String[] columns = new String[] { DatabaseHelper.COLUMN_CELLPHONE_NUMBER };

        Cursor cursor = database.query( DatabaseHelper.TABLE_NAME_CELLPHONE, columns,
                null, null, null, null, null);

        int i = cursor.getCount();

        cursor.close();

        return (i>0);
    }

    public void deleteAll() {

        database.delete(DatabaseHelper.TABLE_NAME_CELLPHONE, "", null);

    }

}
