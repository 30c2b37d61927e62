package com.utility.android.base.sql;

import android.database.sqlite.SQLiteStatement;

public class SQLStatementHelper {

    /**
     * Binds a bind variable to the given index in the specified prepared statement. Handles nulls correctly.
     */
    public static void BindStringOrNull(int index, String val, SQLiteStatement stmt)
    {
        // bindString rejects null values, so null must go through bindNull instead.
        if (val != null)
        {
            stmt.bindString(index, val);
        }
        else
        {
            stmt.bindNull(index);
        }
    }

    /**
     * Builds comma-separated placeholders, e.g. size 3 gives "?,?,?"; zero or negative size
     * returns "".
     */
    public static String getQuestionMarkString(int size) {
        String retVal = "";
        for (int i = 0; i < size; i++) {
            if (i == size - 1) retVal += "?";
            else retVal += "?,";
        }
        return retVal;
    }


}
