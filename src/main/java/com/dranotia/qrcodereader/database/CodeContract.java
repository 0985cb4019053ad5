package com.dranotia.qrcodereader.database;

import android.provider.BaseColumns;

/**
 * Holds the table and column names shared by the SQL in DbHelper. Renaming a column here changes
 * the schema, so the database version must change with it.
 */
public class CodeContract {

    private CodeContract() {} // Empty constructor to prevent someone from accidentally instantiating the contract class

    /* Inner class that defines the table contents */
    public static class CodeEntry implements BaseColumns {
        /**
         * _ID, inherited from BaseColumns, is the primary key and the rowId used for deletes.
         */
        public static final String TABLE_NAME = "code_reader_data";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_CONTENT = "content";
        public static final String COLUMN_NAME_CATEGORY = "category";
    }
}
