/*
 * Defines the SQLite schema for the CELLPHONE and ALERT tables and hands out one shared open
 * helper for it. DBManager gets the helper through getInstance and uses the table and column names
 * declared here, and onCreate builds both tables the first time the database is opened.
 */
package dev.dordetia.salr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  static final String TABLE_NAME_CELLPHONE = "CELLPHONE";
  static final String COLUMN_CELLPHONE_NUMBER = "number";

  static final String TABLE_NAME_ALERT = "ALERT";
  /**
   * Declared INTEGER PRIMARY KEY in the ALERT table, so SQLite uses it as the rowid and assigns it
   * on insert when it is left out.
   */
  static final String COLUMN_ALERT_ID = "ID";
  static final String COLUMN_ALERT_LATITUDE = "LATITUDE";
  static final String COLUMN_ALERT_LONGITUDE = "LONGITUDE";
  static final String COLUMN_ALERT_ACCURACY = "ACCURACY";

  // Database Name
  private static final String DB_NAME = "SALR.DB";

  // Database Version
  private static final int DB_VERSION = 1;

  // Creating table query
  private static final String CREATE_TABLE_CELLPHONE = "create table " +
          TABLE_NAME_CELLPHONE +
          "("+
          COLUMN_CELLPHONE_NUMBER +
          " TEXT NOT NULL);";

  private static final String CREATE_TABLE_ALERT = "create table " +
          TABLE_NAME_ALERT +
          " ("+
          COLUMN_ALERT_ID + " INTEGER PRIMARY KEY, " +
          COLUMN_ALERT_LATITUDE + " DOUBLE " + "NOT NULL, " +
          COLUMN_ALERT_LONGITUDE + " DOUBLE " + "NOT NULL, " +
          COLUMN_ALERT_ACCURACY + " LONG " + "NOT NULL);";

  private static DatabaseHelper mInstance = null;

  public static DatabaseHelper getInstance(Context ctx) {

    // Use the application context, which will ensure that you
    // don't accidentally leak an Activity's context.
    if (mInstance == null) {
      // Built once and then reused for every later call, whatever context is passed.
      mInstance = new DatabaseHelper(ctx.getApplicationContext());
    }
    return mInstance;
  }

  private DatabaseHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_CELLPHONE);
    db.execSQL(CREATE_TABLE_ALERT);
  }

  /**
   * Any version change drops both tables and recreates them empty, so queued alerts and the stored
   * number are lost; raising DB_VERSION triggers this.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    //Drop tables if they exist
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CELLPHONE);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ALERT);

    // Create tables again
    onCreate(db);

  }
}
