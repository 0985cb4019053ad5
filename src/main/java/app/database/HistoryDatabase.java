/*
 * Stores scan history in one SQLite table, code_reader_data, of the database CodeReader.db through
 * SQLiteOpenHelper. saveItem writes a ScanResult as a row, storing its enums as ordinals and its
 * time as epoch milliseconds. loadItems reads every row with the highest id first and rebuilds
 * each ScanResult by indexing the enums' values() with the stored ordinals, so the enums'
 * declaration order must stay fixed. Each method opens and closes its own database handle, and any
 * version change in either direction drops and recreates the table, so stored history is lost.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ScanResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDatabase extends SQLiteOpenHelper {
    private final String  TEXT_TYPE = " TEXT";
    private final String INT_TYPE = " INTEGER";
    private final String COMMA_SEP = ",";

    /**
     * _id as INTEGER PRIMARY KEY aliases the SQLite rowid, so insert assigns it when saveItem
     * leaves it out.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + "code_reader_data" + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "type" + INT_TYPE + COMMA_SEP +
                    "title" + TEXT_TYPE + COMMA_SEP +
                    "description" + TEXT_TYPE + COMMA_SEP +
                    "date" + INT_TYPE + COMMA_SEP +
                    "content" + TEXT_TYPE + COMMA_SEP +
                    "category" +
                    " )";

    public HistoryDatabase(Context context) {
        // Version 1 is compared with the version stored on disk to decide whether onUpgrade or
        // onDowngrade runs; the null factory keeps the default cursor.
        super(context, "CodeReader.db", null, 1);
    }

    public List<ScanResult> loadItems() {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "_id",
                "type",
                "title",
                "description",
                "date",
                "content",
                "category",
        };

        // Filter results.
        String selection = null;
        String[] selectionArgs = null;

        // How to order the results.
        String sortOrder = "_id" + " DESC";

        Cursor c = db.query(
                "code_reader_data",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        List<ScanResult> items = new ArrayList<>();
        try {
            while(c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException,
                // which the finally block lets propagate after closing.
                ScanResult.ContentType type = ScanResult.ContentType.values()[c.getInt(c.getColumnIndex("type"))];
                String title = c.getString(c.getColumnIndex(("title")));
                String description = c.getString(c.getColumnIndex("description"));
                long scanMillis = c.getLong(c.getColumnIndex(("date")));
                String rawValue = c.getString(c.getColumnIndex("content"));
                ScanResult.Category category = ScanResult.Category.values()[c.getInt(c.getColumnIndex("category"))];
                Date scanTime = new Date(scanMillis);
                // The long id is narrowed to int for the ScanResult constructor.
                items.add(new ScanResult((int)id, type, category, title, description, scanTime, rawValue));
            }
        } finally {
            c.close();
            db.close();    
        }
        
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled exactly like an upgrade: drop and recreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "code_reader_data");
        onCreate(db);
    }

    /**
     * Returns the number of rows deleted, or -1 if the delete throws; the argument has no
     * wildcards, so LIKE matches only an _id whose text equals it, e.g. 12 matches "12" but not
     * "112".
     */
    public int deleteById(int id) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            return writableDatabase.delete(
                    "code_reader_data",
                    "_id" + " LIKE ?",
                    new String[]{String.valueOf(id)});
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            writableDatabase.close();
        }
    }

    public long saveItem(ScanResult item) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", item.getContentType().ordinal());
        values.put("title", item.getText());
        values.put("description", item.getDisplayValue());
        values.put("date", item.getScanTime().getTime());
        values.put("content", item.getRawValue());
        values.put("category", item.getCategory().ordinal());
        // Returns the new row id, or -1 if SQLite rejects the insert.
        long newRowId = writableDatabase.insert("code_reader_data", null, values);
        writableDatabase.close();
        return newRowId;
    }


}
