/*
 * Runs SQLite operations on the app's database, which the constructor sets up through
 * DatabaseUtil. Each method gets the database from DatabaseUtil, runs one insert, delete, update
 * or query, and prints any exception. In finally it hands the database, plus any cursor, to
 * DatabaseUtil.closeResource. Inserts return the row id or -1, updates the affected count or 0,
 * and reads a ReadResponse of string maps.
 */
package com.privotor.academia.lite.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBTransactionFunctions {
    private Context context;

    public DBTransactionFunctions(Context context) {
        this.context = context;
        DatabaseUtil.init(this.context, "PRIVOTOR_ACADEMIA", 1, null);
    }





    public long DB_InsertRow(final String Table, final ContentValues ContentToBeInserted) {
        DBResponseDataTypes.InserResponse insertResponse = new DBResponseDataTypes.InserResponse();
        DBResponseDataWrapper.InsertResponseData data;
        SQLiteDatabase sqliteDatabase = null;
        try {
            data = new DBResponseDataWrapper.InsertResponseData();
            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, for
            // example on a constraint violation.
            data.data = sqliteDatabase.insert(Table, null, ContentToBeInserted);
            insertResponse.responsedata = data;
        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase, null, null);


        }
        // When an exception stops responsedata from being set, -1 is returned, which matches
        // insert's own failure value.
        return insertResponse.responsedata == null ? -1 : insertResponse.responsedata.data;
    }


    public void DB_ClearTable(final String Table) {

        SQLiteDatabase sqliteDatabase = null;
        try {

            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            // A null where clause makes delete remove every row of the table.
            sqliteDatabase.delete(Table, null, null);


        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase, null, null);


        }
    }

    public void DB_DeleteRow(final String Table, final String whereClause, final String[] whereArgs) {


        SQLiteDatabase sqliteDatabase = null;
        try {


            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            sqliteDatabase.delete(Table, whereClause, whereArgs);


        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase, null, null);


        }
    }


    public int DB_UpdateRow(final String Table, final ContentValues ContentToBeUpdated, final String whereClause, final String[] whereArgs) {
        DBResponseDataTypes.UpdateResponse updateResponse = new DBResponseDataTypes.UpdateResponse();
        DBResponseDataWrapper.UpdateResponseData data;
        SQLiteDatabase sqliteDatabase = null;
        try {
            data = new DBResponseDataWrapper.UpdateResponseData();

            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            // update returns the number of rows changed, which is 0 when the where clause matches
            // nothing.
            data.data = sqliteDatabase.update(Table, ContentToBeUpdated, whereClause, whereArgs);

            updateResponse.responsedata = data;
        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase, null, null);


        }
        // An exception also yields 0 here, the same as an update that matched no rows.
        return updateResponse.responsedata == null ? 0 : updateResponse.responsedata.data;
    }


    public DBResponseDataTypes.ReadResponse DB_ReadRow(final String Table, final String[] columns, final String whereClause, final String[] whereArgs, final String groupBy, final String having, final String orderBy) {
        DBResponseDataTypes.ReadResponse readResponse = null;
        DBResponseDataWrapper.ReadResponseData data;
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {

            // If the query throws, the caller gets count 0 and an empty list. A failure while
            // stepping through rows keeps the rows already added.
            readResponse = new DBResponseDataTypes.ReadResponse();
            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            cursor = sqliteDatabase.query(Table, columns, whereClause, whereArgs, groupBy, having, orderBy);

            readResponse.count = cursor.getCount();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data = new DBResponseDataWrapper.ReadResponseData();
                    for (int columnIndex = 0; columnIndex < cursor.getColumnCount(); columnIndex++) {
                        // Every value is read as text, so an integer 5 becomes "5", and SQL NULL
                        // becomes "" so the map never holds null. If two columns share a name, the
                        // later one overwrites the earlier.
                        data.data.put(cursor.getColumnName(columnIndex), cursor.isNull(columnIndex) ? "" : cursor.getString(columnIndex));
                    }



                    readResponse.responsedata.add(data);
                }


            }


        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase,null,cursor);


        }


        return readResponse;
    }

    /**
     * Returns the first column of the last row plus one; a projection such as MAX(id) that yields
     * 7 gives 8. On an empty table MAX gives NULL, which getInt reads as 0, so the result is 1.
     */
    public int DB_Read_MAX_Column(final String Table, final String[] columns, final String whereClause, final String[] whereArgs) {
        DBResponseDataTypes.ReadMAXResponse readResponse = new DBResponseDataTypes.ReadMAXResponse();
        DBResponseDataWrapper.ReadMAXResponseData data = null;
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {


            sqliteDatabase = DatabaseUtil.getDatabaseInstance();
            cursor = sqliteDatabase.query(Table, columns, whereClause, whereArgs, null, null, null);


            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    data = new DBResponseDataWrapper.ReadMAXResponseData();
                    data.data = cursor.getInt(0) + 1;
                }


            }


        } catch (Exception excp) {
            excp.printStackTrace();
        } finally {

            DatabaseUtil.closeResource(sqliteDatabase,null,cursor);


        }


        return data.data;
    }


}
