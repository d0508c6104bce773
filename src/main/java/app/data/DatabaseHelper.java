/*
 * Opens the application database and hands schema setup and version upgrades to the three table
 * classes, each of which owns its own CREATE and DROP statements.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static String databaseName = "TWM.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file. A higher
     * value triggers onUpgrade, which drops and recreates all three tables.
     */
    public static int databaseVersion = 2;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        CalendarTable.createTable(sqLiteDatabase);
        EventTable.createTable(sqLiteDatabase);
        ZipcodeDao.createTable(sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CalendarTable.upgradeTable(db, oldVersion, newVersion);
        EventTable.upgradeTable(db, oldVersion, newVersion);
        ZipcodeDao.upgradeTable(db, oldVersion, newVersion);
    }
}
