/*
 * Keeps two SQLite tables, one for watch items and one for user-made watchlists, and converts
 * their rows to and from WatchItem and CustomWatchlist. An item points to its list only through
 * the list's name in the watchlist column, so renaming or deleting a custom list also rewrites or
 * deletes the items filed under that name. The name and watchlist columns use case-insensitive
 * collation, which makes every name lookup and uniqueness check ignore ASCII case. Recurring days
 * are stored as one text value and split back into a list when read.
 */
package com.solravo.watchlist.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * onUpgrade runs on any version change, drops both tables and recreates them, so an upgrade
 * discards every stored item and list.
 */
public class DbManager extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 10;

    // Database Name
    private static final String DATABASE_NAME = "watchlist";

    // Table names
    private static final String TABLE_WATCH_ITEM = "watch_item";
    private static final String TABLE_CUSTOM_WATCHLIST = "custom_watchlist";

    // Built-in list names as items store them. No custom list may take one, in any case.
    private static final List<String> BUILT_IN_WATCHLISTS =
            Arrays.asList(WatchItem.WATCHING, WatchItem.COMPLETED, WatchItem.DROPPED, WatchItem.TO_WATCH);

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_WATCHLIST = "watchlist";
    /**
     * Stored as a single text column; parseRecurringDaysToArray turns it back into a list of day
     * names on each read.
     */
    private static final String KEY_RECURRING_DAYS = "recurringDays";
    /**
     * Integer flag; getAllNotificationItems keeps only rows where it equals 1.
     */
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_RECURRING = "recurring";
    private static final String KEY_URL = "url";

    /**
     * Instance returned by getDatabase. It is built from the first context passed and reused for
     * every later call.
     */
    private static DbManager DATABASE;

    /**
     * Every instance opens the same named file at DATABASE_VERSION. A file stored at a lower
     * version makes SQLiteOpenHelper call onUpgrade on its first open.
     */
    public DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DbManager getDatabase(Context context) {
        if (DATABASE == null) {
            DATABASE = new DbManager(context);
        }
        return DATABASE;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both name columns and the watchlist column use NOCASE collation, so "=" lookups on them
        // ignore ASCII case. For example, a search for 'Anime' finds a row stored as 'anime'.
        String CREATE_WATCH_ITEM_TABLE = "CREATE TABLE " + TABLE_WATCH_ITEM + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT COLLATE NOCASE,"
                + KEY_DESCRIPTION + " TEXT," + KEY_WATCHLIST + " TEXT COLLATE NOCASE,"
                + KEY_RECURRING_DAYS + " TEXT,"+ KEY_NOTIFICATION + " INTEGER,"
                + KEY_IMAGE + " TEXT," + KEY_RECURRING + " INTEGER," + KEY_URL + " TEXT" + ")";
        db.execSQL(CREATE_WATCH_ITEM_TABLE);

        String CREATE_CUSTOM_WATCHLIST_TABLE = "CREATE TABLE " + TABLE_CUSTOM_WATCHLIST + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT COLLATE NOCASE,"
                + KEY_IMAGE + " TEXT" + ")";
        db.execSQL(CREATE_CUSTOM_WATCHLIST_TABLE);
    }

    // Upgrading tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older watch item table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WATCH_ITEM);

        // Drop older custom watchlist table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_WATCHLIST);

        // Creating tables again
        onCreate(db);
    }

    /**
     * Thrown when a custom list name is already held by another custom list (checked on add) or
     * matches a built-in list name (checked on add and on update).
     */
    public static class CustomWatchListItemNameAlreadyExistsInDatabase extends Exception {
        public CustomWatchListItemNameAlreadyExistsInDatabase(String errorMessage) {
            super(errorMessage);
        }
    }

    /**
     * Checks the name against stored custom lists, ignoring case through the column collation, and
     * then against the built-in names before inserting. The row id from the insert is written back
     * into the argument, which is then returned. An insert that fails returns -1, and that value
     * becomes the id.
     */
    public CustomWatchlist addCustomWatchlist(CustomWatchlist customWatchListItem)
            throws CustomWatchListItemNameAlreadyExistsInDatabase {

        if (getCustomWatchlistByName(customWatchListItem) != null) {
            throw new CustomWatchListItemNameAlreadyExistsInDatabase
                    ("The name of the watchlist needs to be unique");
        }
        refuseBuiltInName(customWatchListItem);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_NAME, customWatchListItem.getName());
        values.put(KEY_IMAGE, customWatchListItem.getImage());

        // Inserting Row
        long id = db.insert(TABLE_CUSTOM_WATCHLIST, null, values);
        // Narrows the long row id to fit the int id field of CustomWatchlist.
        customWatchListItem.setId((int)id);

        return customWatchListItem;
    }

    /**
     * The name is lowercased first, so the built-in names are refused in any case. A custom list
     * under one would file its items with the built-in list's.
     */
    private static void refuseBuiltInName(CustomWatchlist customWatchlist)
            throws CustomWatchListItemNameAlreadyExistsInDatabase {
        if (BUILT_IN_WATCHLISTS.contains(customWatchlist.getName().toLowerCase())) {
            throw new CustomWatchListItemNameAlreadyExistsInDatabase
                    ("The name of the watchlist needs to be unique");
        }
    }

    // Getting single custom watchlist by name
    public CustomWatchlist getCustomWatchlistByName(CustomWatchlist customWatchListItem) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The match uses the column's NOCASE collation, and only the argument's name is read. The
        // first row whose name equals it, ignoring ASCII case, is returned.
        Cursor cursor = db.query(TABLE_CUSTOM_WATCHLIST, new String[] {
                KEY_ID, KEY_NAME, KEY_IMAGE }, KEY_NAME + "=?",
                new String[] { customWatchListItem.getName() }, null, null, null,
                null);
        // An empty result closes the cursor and returns null. Otherwise the cursor already sits on
        // the first row and that row is read below.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CustomWatchlist customWatchlist = new CustomWatchlist();
        // Columns are read by their position in the projection (0 id, 1 name, 2 image); the id
        // comes back as text and is parsed to int.
        customWatchlist.setId(Integer.parseInt(cursor.getString(0)));
        customWatchlist.setName(cursor.getString(1));
        customWatchlist.setImage(cursor.getString(2));
        cursor.close();

        return customWatchlist;
    }

    // Getting single custom watchlist by id
    public CustomWatchlist getCustomWatchlistById(CustomWatchlist customWatchListItem) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Selects by the argument's id alone; its name and image are not used.
        Cursor cursor = db.query(TABLE_CUSTOM_WATCHLIST, new String[] {
                        KEY_ID, KEY_NAME, KEY_IMAGE }, KEY_ID + "=?",
                new String[] { String.valueOf(customWatchListItem.getId()) }, null, null, null,
                null);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CustomWatchlist customWatchlist = new CustomWatchlist();
        customWatchlist.setId(Integer.parseInt(cursor.getString(0)));
        customWatchlist.setName(cursor.getString(1));
        customWatchlist.setImage(cursor.getString(2));
        cursor.close();

        return customWatchlist;
    }

    public void deleteCustomWatchlist(CustomWatchlist customWatchlist) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the list row by id, then every item whose watchlist column equals the list's
        // name, ignoring case. The argument must therefore carry both the id and the name, since
        // each delete reads a different one.
        db.delete(TABLE_CUSTOM_WATCHLIST, KEY_ID + " = ?",
                new String[]{ String.valueOf(customWatchlist.getId()) });
        db.delete(TABLE_WATCH_ITEM, KEY_WATCHLIST + " = ?",
                new String[]{ String.valueOf(customWatchlist.getName()) });
    }

    /**
     * Renames or re-images a list and moves its items to the new name. Returns null, touching no
     * items, when no row has this id. Throws, changing nothing, for a built-in list name.
     */
    public CustomWatchlist updateCustomWatchlist(CustomWatchlist newCustomWatchList)
            throws CustomWatchListItemNameAlreadyExistsInDatabase {
        refuseBuiltInName(newCustomWatchList);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The old row is read before the update, because its name is what the items are still
        // filed under, and after the update that name is gone from the table.
        CustomWatchlist oldCustomWatchlist = getCustomWatchlistById(newCustomWatchList);

        values.put(KEY_NAME, newCustomWatchList.getName());
        values.put(KEY_IMAGE, newCustomWatchList.getImage());

        int updatedRows = db.update(TABLE_CUSTOM_WATCHLIST, values, KEY_ID + " = ?",
                new String[]{ String.valueOf(newCustomWatchList.getId()) });
        // A zero count means no row has this id. It returns before any item is moved.
        if (updatedRows == 0) {
            return null;
        }

        // Finds items by the old name, ignoring case, and rewrites each in full through
        // updateWatchItem with only its watchlist changed. Renaming 'Anime' to 'Shows', for
        // example, moves items filed as 'anime' or 'Anime' to 'Shows'.
        ArrayList<WatchItem> watchItems = getAllWatchItemsOf(oldCustomWatchlist.getName());

        for (WatchItem customItem : watchItems) {
            customItem.setWatchList(newCustomWatchList.getName());
            updateWatchItem(customItem);
        }

        return newCustomWatchList;
    }

    public ArrayList<CustomWatchlist> getAllCustomWatchlist() {
        ArrayList<CustomWatchlist> customWatchlists = new ArrayList<>();
        // Select All Query
        String selectQuery = "select * from " + TABLE_CUSTOM_WATCHLIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                CustomWatchlist customWatchlist = new CustomWatchlist();
                customWatchlist.setId(Integer.parseInt(cursor.getString(0)));
                customWatchlist.setName(cursor.getString(1));
                customWatchlist.setImage(cursor.getString(2));
                customWatchlists.add(customWatchlist);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return customWatchlists;
    }

    /**
     * Thrown by addWatchItem when an item with the same name, ignoring case, already exists in any
     * list.
     */
    public static class WatchListItemNameAlreadyExistsInDatabase extends Exception {
        public WatchListItemNameAlreadyExistsInDatabase(String errorMessage) {
            super(errorMessage);
        }
    }

    public static class IdCannotBeNull extends Exception {
        public IdCannotBeNull(String errorMessage) {
            super(errorMessage);
        }
    }

    // Adding new watch item
    public long addWatchItem(WatchItem watchItem) throws WatchListItemNameAlreadyExistsInDatabase {
        // Names are unique across the whole item table, not per list. When nothing matches,
        // getWatchItemByName closes the database, and getWritableDatabase below opens it again.
        if (getWatchItemByName(watchItem) != null) {
            throw new WatchListItemNameAlreadyExistsInDatabase
                    ("The name of the watchlist item needs to be unique");
        }

        //get writable db to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column except id is written; SQLite assigns the id, and insert returns that row
        // id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, watchItem.getName());
        values.put(KEY_DESCRIPTION, watchItem.getDescription());
        values.put(KEY_RECURRING_DAYS, watchItem.getRecurringDays());
        values.put(KEY_NOTIFICATION, watchItem.getNotification());
        values.put(KEY_WATCHLIST, watchItem.getWatchList());
        values.put(KEY_IMAGE, watchItem.getImage());
        values.put(KEY_RECURRING, watchItem.getRecurring());
        values.put(KEY_URL, watchItem.getUrl());

        // Inserting Row
        return db.insert(TABLE_WATCH_ITEM, null, values);
    }

    /**
     * Overwrites every stored column of the row with the item's id, so the item must be fully
     * loaded, not just carry its changed field. Returns that id, or null when no row has it.
     */
    public Integer updateWatchItem(WatchItem watchItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, watchItem.getName());
        values.put(KEY_DESCRIPTION, watchItem.getDescription());
        values.put(KEY_RECURRING_DAYS, watchItem.getRecurringDays());
        values.put(KEY_NOTIFICATION, watchItem.getNotification());
        values.put(KEY_WATCHLIST, watchItem.getWatchList());
        values.put(KEY_IMAGE, watchItem.getImage());
        values.put(KEY_RECURRING, watchItem.getRecurring());
        values.put(KEY_URL, watchItem.getUrl());

        int updatedRows = db.update(TABLE_WATCH_ITEM, values, KEY_ID + " = ?",
                new String[]{ String.valueOf(watchItem.getId()) });

        if (updatedRows == 0) {
            return null;
        }
        return watchItem.getId();
    }

    public void deleteWatchItem(WatchItem watchItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id alone; no other field of the argument is read.
        db.delete(TABLE_WATCH_ITEM, KEY_ID + " = ?",
                new String[]{ String.valueOf(watchItem.getId()) });
    }

    /**
     * Removes every square bracket and splits on commas with any whitespace around them. So
     * '[monday, friday]' gives monday and friday, and '[]' gives a list holding one empty string.
     * The result is a new, modifiable ArrayList.
     */
    public static ArrayList<String> parseRecurringDaysToArray(String recurringDays) {
        return new ArrayList<>(
                Arrays.asList(recurringDays
                        .replace("[", "")
                        .replace("]", "")
                        .split("\\s*,\\s*")
                ));
    }

    // Getting single watch item by name
    public WatchItem getWatchItemByName(WatchItem watchItem) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_WATCH_ITEM, new String[] {
                KEY_ID, KEY_NAME, KEY_DESCRIPTION, KEY_WATCHLIST, KEY_RECURRING_DAYS,
                KEY_NOTIFICATION, KEY_IMAGE, KEY_RECURRING, KEY_URL }, KEY_NAME + "=?",
                new String[] { watchItem.getName() }, null, null, null,
                null);
        // On a miss, both the cursor and the database are closed. On a hit, only the cursor is
        // closed below.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }
        WatchItem item = new WatchItem();
        // Columns are read in projection order. The notification and recurring values come back as
        // text and are parsed, so a null in either column throws NumberFormatException.
        item.setId(Integer.parseInt(cursor.getString(0)));
        item.setName(cursor.getString(1));
        item.setDescription(cursor.getString(2));
        item.setWatchList(cursor.getString(3));
        item.setRecurringDays(parseRecurringDaysToArray(cursor.getString(4)));
        item.setNotification(Integer.parseInt(cursor.getString(5)));
        item.setImage(cursor.getString(6));
        item.setRecurring(Integer.parseInt(cursor.getString(7)));
        item.setUrl(cursor.getString(8));
        cursor.close();

        return item;
    }

    public ArrayList<WatchItem> getAllWatchItemsOf(String watchList) {

        ArrayList<WatchItem> watchItems = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Matches the list name ignoring ASCII case and sorts by id in descending order, so the
        // highest id comes first. A name with no items gives an empty list.
        Cursor cursor = db.query(TABLE_WATCH_ITEM, new String[] {
                        KEY_ID, KEY_NAME, KEY_DESCRIPTION, KEY_WATCHLIST, KEY_RECURRING_DAYS,
                        KEY_NOTIFICATION, KEY_IMAGE, KEY_RECURRING, KEY_URL }, KEY_WATCHLIST + "=?",
                new String[] { watchList }, null, null, KEY_ID + " DESC",
                null);

        if (cursor.moveToFirst()) {
            do {
                WatchItem watchItem = new WatchItem();
                watchItem.setId(Integer.parseInt(cursor.getString(0)));
                watchItem.setName(cursor.getString(1));
                watchItem.setDescription(cursor.getString(2));
                watchItem.setWatchList(cursor.getString(3));
                watchItem.setRecurringDays(parseRecurringDaysToArray(cursor.getString(4)));
                watchItem.setNotification(Integer.parseInt(cursor.getString(5)));
                watchItem.setImage(cursor.getString(6));
                watchItem.setRecurring(Integer.parseInt(cursor.getString(7)));
                watchItem.setUrl(cursor.getString(8));
                watchItems.add(watchItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return watchItems;
    }

    /**
     * Reads every item row and filters in Java rather than in SQL. A row is kept only when its
     * recurring days include today's weekday and its notification value is 1. The result is in
     * descending id order.
     */
    public ArrayList<WatchItem> getAllNotificationItems() {

        ArrayList<WatchItem> watchItems = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_WATCH_ITEM, new String[] {
                        KEY_ID, KEY_NAME, KEY_DESCRIPTION, KEY_WATCHLIST, KEY_RECURRING_DAYS,
                        KEY_NOTIFICATION, KEY_IMAGE, KEY_RECURRING, KEY_URL },
                null, null, null, null, KEY_ID + " DESC",
                null);

        if (cursor.moveToFirst()) {
            do {
                ArrayList<String> recurringDays = parseRecurringDaysToArray(cursor.getString(4));

                // getDayOfWeek().toString() gives the enum name, for example FRIDAY, which is
                // lowercased to 'friday', so only lowercase English day names in the stored list
                // match. now() is evaluated again for each row.
                if (recurringDays.contains(LocalDateTime.now().getDayOfWeek().toString()
                        .toLowerCase())
                        && Integer.parseInt(cursor.getString(5)) == 1) {

                    WatchItem watchItem = new WatchItem();
                    watchItem.setId(Integer.parseInt(cursor.getString(0)));
                    watchItem.setName(cursor.getString(1));
                    watchItem.setDescription(cursor.getString(2));
                    watchItem.setWatchList(cursor.getString(3));
                    // Reuses the list already parsed for the filter instead of parsing the column
                    // a second time.
                    watchItem.setRecurringDays(recurringDays);
                    watchItem.setNotification(Integer.parseInt(cursor.getString(5)));
                    watchItem.setImage(cursor.getString(6));
                    watchItem.setRecurring(Integer.parseInt(cursor.getString(7)));
                    watchItem.setUrl(cursor.getString(8));
                    watchItems.add(watchItem);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return watchItems;
    }
}
