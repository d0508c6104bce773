/*
 * Stores zip code rows (city, town, zipcode) in a local table and reads them back as City objects,
 * each with its Town list. replaceAll empties the table and inserts a response's entries inside
 * one transaction. loadCities builds the city list from queryCities plus one queryTowns call per
 * city. It keeps that list in a static cache shared by all instances, which clear resets. Each
 * instance holds its own connection from the constructor until close.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.ZipCodeEntry;
import api.ZipCodeResponse;

import model.City;
import model.Town;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZipcodeDao {

    public static String tableName = "table_zipcode";
    public static String idColumn = "_id";
    public static String cityColumn = "city";
    public static String townColumn = "town";
    public static String zipcodeColumn = "zipcode";
    /**
     * Static, so the cache outlives any single instance; null means it was never built or was
     * reset by clear.
     */
    private static List cachedCities;
    private SQLiteDatabase database = null;

    public ZipcodeDao(DatabaseHelper databaseHelper) {
        database = databaseHelper.getReadableDatabase();
    }

    public static synchronized void createTable(SQLiteDatabase db) {
        String createTableCommand;

        try {
            createTableCommand =
                    "CREATE TABLE " + tableName + " ( "
                            + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + cityColumn + " TEXT,"
                            + townColumn + " TEXT,"
                            + zipcodeColumn + " TEXT);";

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
        if (database != null) {
            try {
                database.close();
                database = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cache is reset before the delete so the next loadCities rereads the table. Passing null
     * as the where clause makes delete remove every row.
     */
    public void clear() {
        cachedCities = null;
        try {
            database.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList queryCities() {
        ArrayList cities = new ArrayList();
        Cursor cursor = null;
        try {
            // Rows with zipcode 290, 817 or 819 are left out of the city list, and GROUP BY
            // reduces the result to one row per city name.
            cursor = database.rawQuery("SELECT " + cityColumn + " FROM " + tableName + " " +
                    "WHERE " + zipcodeColumn + " != '290' AND " + zipcodeColumn + " != '817' AND " +
                    "" + zipcodeColumn + " != '819' GROUP BY " + cityColumn + " " +
                    "ORDER BY " + idColumn + " ASC", null);
            // An empty result or a failed query yields an empty list rather than null. The cursor
            // is closed after the catch, so it is released even when reading throws.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                do {
                    cities.add(cursor.getString(cursor.getColumnIndex(cityColumn)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return cities;
    }

    public List loadCities() {
        // A cached list is returned as it is, even when empty, so rows inserted later are not seen
        // until clear runs.
        if (cachedCities != null) {
            return cachedCities;
        }
        cachedCities = new ArrayList();
        for (Object obj : queryCities()) {
            City city = new City();
            city.name = (String) obj;
            // queryTowns does not apply the zipcode exclusions, so a listed city's towns include
            // every row with that name. Building the cache costs one query plus one more per city.
            city.towns = queryTowns(city.name);
            cachedCities.add(city);
        }
        return cachedCities;
    }

    /**
     * Returns the town and zipcode of each row whose city equals str, in insertion order. str is
     * bound as a parameter, and no match gives an empty list.
     */
    public List queryTowns(String str) {
        List towns = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT " + townColumn + "," + zipcodeColumn + " " +
                    "FROM " + tableName + " " +
                    "WHERE " + cityColumn + "=?" + " " +
                    "ORDER BY " + idColumn + " ASC", new String[] { str });
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                do {
                    Town town = new Town();
                    town.name = cursor.getString(cursor.getColumnIndex(townColumn));
                    town.zipcode = cursor.getString(cursor.getColumnIndex(zipcodeColumn));
                    towns.add(town);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return towns;
    }

    /**
     * Values are bound as arguments. A failing insert is printed and skipped, so the remaining
     * entries still go in and the transaction can still commit.
     */
    public void insertEntry(ZipCodeEntry entry) {
        try {
            database.execSQL("INSERT INTO " + tableName + " (" + cityColumn + "," + townColumn + "," + zipcodeColumn + ") " +
                    "VALUES (?, ?, ?)", new String[] { entry.city, entry.town, entry.zipcode });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * clear runs outside the transaction, so the delete is committed even if the inserts fail.
     * setTransactionSuccessful is reached only when the loop finishes; if iteration throws,
     * endTransaction rolls back the inserts and the table is left empty.
     */
    public void replaceAll(ZipCodeResponse zipCodeResponse) {
        clear();
        database.beginTransaction();
        try {
            Iterator it = zipCodeResponse.zipCodes.iterator();
            while (it.hasNext()) {
                insertEntry((ZipCodeEntry) it.next());
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
