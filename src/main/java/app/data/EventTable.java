/*
 * Defines a one-column table of event ids, keyed on that id, with static create and
 * drop-and-recreate helpers. An instance holds a connection opened from the helper until close
 * releases it. Schema errors are printed and swallowed.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

public class EventTable {

    public static String tableName = "table_calendar_events";
    public static String eventIdColumn = "event_id";
    /**
     * Set in the constructor and nulled by close, so a second call to close does nothing.
     */
    private SQLiteDatabase database = null;

    public EventTable(DatabaseHelper databaseHelper) {
        database = databaseHelper.getReadableDatabase();
    }

    public static synchronized void createTable(SQLiteDatabase db) {
        String createTableCommand;

        try {
            createTableCommand =
                    "CREATE TABLE " + tableName + " ( " + eventIdColumn + " TEXT," +
                            "PRIMARY KEY (" + eventIdColumn + "));";


            db.execSQL(createTableCommand);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", tableName));
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if(database != null){
            try {
                database.close();
                database = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
