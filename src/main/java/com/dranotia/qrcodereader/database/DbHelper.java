/*
 * Stores scan records in one SQLite table and reads them back as DbModel objects. SQLiteOpenHelper
 * runs onCreate to build the table on first open, and any version change, up or down, drops and
 * recreates the table, so stored rows are lost. Each public operation opens a database connection
 * and closes it before returning. Enums are saved as ordinals and the date as epoch milliseconds,
 * and getDbModels converts them back with values()[ordinal] and new Date(millis). The order of the
 * enum constants must therefore stay fixed for stored rows to read correctly.
 */
package com.dranotia.qrcodereader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranotia.qrcodereader.models.DbModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which empties the table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CodeReader.db";
    final private String TEXT_TYPE = " TEXT";
    final private String INTEGER_TYPE = " INTEGER";
    final private String COMMA_SEP = ",";

    /**
     * Builds "CREATE TABLE code_reader_data (_id INTEGER PRIMARY KEY,type INTEGER,title
     * TEXT,...,category )". Declaring _id as INTEGER PRIMARY KEY lets SQLite assign row ids;
     * category is declared with no type.
     */
    final private String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CodeContract.CodeEntry.TABLE_NAME + " (" +
                    CodeContract.CodeEntry._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_TYPE + INTEGER_TYPE + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_DATE + INTEGER_TYPE + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
                    CodeContract.CodeEntry.COLUMN_NAME_CATEGORY +
            " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CodeContract.CodeEntry.TABLE_NAME;

    /**
     * Only configures the helper; the database file is opened, or created, when
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same drop-and-recreate path as upgrades, instead of
        // SQLiteOpenHelper's default of throwing.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and builds it again empty; old rows are not migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns the number of deleted rows: 0 if no row has that id, or -1 if the delete threw.
     */
    public int removeRow(int rowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches _id with LIKE against the id as a string; for example, rowId 7 becomes the
            // bound argument "7" rather than text pasted into the SQL.
            return db.delete(CodeContract.CodeEntry.TABLE_NAME, CodeContract.CodeEntry._ID + " LIKE ?", new String[]{String.valueOf(rowId)}); // Selection args
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.close();
        }
    }

    /**
     * Inserts one record and returns the row id that SQLite assigns, or -1 if the insert fails.
     * The record's own row id is not written.
     */
    public long saveData(DbModel dbModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stores the enum's ordinal; for example, the third constant is saved as 2.
        values.put(CodeContract.CodeEntry.COLUMN_NAME_TYPE, dbModel.getType().ordinal());
        values.put(CodeContract.CodeEntry.COLUMN_NAME_TITLE, dbModel.getTitle());
        values.put(CodeContract.CodeEntry.COLUMN_NAME_DESCRIPTION, dbModel.getContentDescription());
        // Stores the date as milliseconds since the epoch.
        values.put(CodeContract.CodeEntry.COLUMN_NAME_DATE, dbModel.getDate().getTime());
        values.put(CodeContract.CodeEntry.COLUMN_NAME_CONTENT, dbModel.getContent());
        values.put(CodeContract.CodeEntry.COLUMN_NAME_CATEGORY, dbModel.getCategory().ordinal());
        long newRowId = db.insert(CodeContract.CodeEntry.TABLE_NAME, null, values);
        db.close();
        return newRowId;
    }

    /**
     * Loads every stored record, highest id first; an empty table gives an empty list.
     */
    public List<DbModel> getDbModels() {

        // Get database in read mode
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                CodeContract.CodeEntry._ID,
                CodeContract.CodeEntry.COLUMN_NAME_TYPE,
                CodeContract.CodeEntry.COLUMN_NAME_TITLE,
                CodeContract.CodeEntry.COLUMN_NAME_DESCRIPTION,
                CodeContract.CodeEntry.COLUMN_NAME_DATE,
                CodeContract.CodeEntry.COLUMN_NAME_CONTENT,
                CodeContract.CodeEntry.COLUMN_NAME_CATEGORY
        };

        // Query all rows, newest first
        Cursor cursor = db.query(
                CodeContract.CodeEntry.TABLE_NAME,  // The table to query
                projection,                               // The array of columns to return (pass null to get all)
                null,                                            // The columns for the WHERE clause
                null,                                        // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                CodeContract.CodeEntry._ID + " DESC"               // The sort order
        );

        // Init dbModelList
        List<DbModel> dbModelList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                // Read the column values
                long id = cursor.getLong(cursor.getColumnIndex(CodeContract.CodeEntry._ID));
                // Stored ordinals are mapped back to enum constants by index. An ordinal outside
                // the enum's range throws ArrayIndexOutOfBoundsException.
                DbModel.ContentType type = DbModel.ContentType.values()[cursor.getInt(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_TYPE))];
                String title = cursor.getString(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_TITLE));
                String description = cursor.getString(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_DESCRIPTION));
                long date = cursor.getLong(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_DATE));
                String content = cursor.getString(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_CONTENT));
                DbModel.ContentCategory category = DbModel.ContentCategory.values()[cursor.getInt(cursor.getColumnIndex(CodeContract.CodeEntry.COLUMN_NAME_CATEGORY))];

                // The long id is narrowed to int for DbModel, which matches the int parameter of
                // removeRow.
                dbModelList.add(new DbModel((int) id, type, category, title, description, new Date(date), content));
            }
        } finally {
            // And close database cursor
            cursor.close();
            // The cursor and the connection are both closed in finally, even if reading a row
            // throws.
            db.close();
        }
        return dbModelList;
    }
}
