/*
 * Creates and rebuilds the SQLite table holding calendar rows as three text columns: member id,
 * calendar id and date. The statement text is built from the public static name fields. Errors are
 * printed and swallowed, not thrown.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

public abstract class CalendarTable {

    public static String tableName = "table_calendar";
    public static String memberIdColumn = "member_id";
    public static String calendarIdColumn = "calendar_id";
    public static String calendarDateColumn = "calendar_date";

    public static synchronized void createTable(SQLiteDatabase db) {
        String createTableCommand;

        try {
            createTableCommand =
                    "CREATE TABLE " + tableName + " ( " + memberIdColumn + " TEXT , "
                            + calendarIdColumn + " TEXT , " + calendarDateColumn + " TEXT );";
            db.execSQL(createTableCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version numbers are ignored. Any upgrade drops the table and recreates it empty, so
     * every stored calendar row is lost.
     */
    public static synchronized void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", tableName));
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
