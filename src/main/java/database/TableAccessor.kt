/*
 * Every call fetches the helper's writable database and passes the table, values and WhereClause
 * parts straight to SQLiteDatabase. The first fetch runs the helper's onCreate or onUpgrade.
 */
package database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import persistence.QueryParams
import persistence.WhereClause

/**
 * Runs reads and writes on the helper's database, with every value passed as an argument.
 */
internal class TableAccessor(private val helper: SQLiteOpenHelper) {

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    fun insert(tableName: String, contentValue: ContentValues): Long =
        helper.writableDatabase.insert(tableName, null, contentValue)

    /**
     * Inserts every row in one transaction.
     */
    fun bulkInsert(tableName: String, contentValues: List<ContentValues>) {
        // Without setTransactionSuccessful, endTransaction rolls back, so a throw mid-loop
        // discards every row. A rejected row only returns -1, so the rest still commit.
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            for (contentValue in contentValues) {
                db.insert(tableName, null, contentValue)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A null projection returns every column; a limit of 2 is passed as "2".
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor = helper.writableDatabase.query(
        tableName,
        queryParams.projection,
        queryParams.whereClause?.selection,
        queryParams.whereClause?.selectionArgs,
        null,
        null,
        queryParams.orderBy,
        queryParams.limit?.toString()
    )

    fun update(tableName: String, contentValue: ContentValues, whereClause: WhereClause?): Int =
        helper.writableDatabase.update(tableName, contentValue, whereClause?.selection, whereClause?.selectionArgs)

    fun delete(tableName: String, whereClause: WhereClause?): Int =
        helper.writableDatabase.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)
}
