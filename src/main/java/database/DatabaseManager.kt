/*
 * Gives each SDK instance its own SQLite database and passes all five table operations (insert,
 * bulk insert, query, update, delete) unchanged to a TableAccessor. The accessor works over a
 * helper that is opened under a name derived from the instance's metadata.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import model.InstanceMeta
import model.SdkInstance
import persistence.QueryParams
import persistence.WhereClause

internal class DatabaseManager(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * getDatabaseName reads only its argument, so it can run during construction.
     */
    private val helper = DatabaseHelper(
        context, getDatabaseName(sdkInstance.instanceMeta), sdkInstance
    )

    /**
     * Must be declared after helper, since property initializers run in declaration order.
     */
    private val dataAccessor = TableAccessor(helper)

    fun bulkInsert(
        tableName: String,
        contentValues: List<ContentValues>
    ) = dataAccessor.bulkInsert(tableName, contentValues)

    fun delete(
        tableName: String,
        whereClause: WhereClause?
    ): Int = dataAccessor.delete(
        tableName, whereClause
    )

    fun insert(
        tableName: String,
        contentValue: ContentValues
    ): Long = dataAccessor.insert(
        tableName, contentValue
    )

    fun query(
        tableName: String,
        queryParams: QueryParams
    ): Cursor = dataAccessor.query(
        tableName, queryParams
    )

    fun update(
        tableName: String,
        contentValue: ContentValues,
        whereClause: WhereClause?
    ): Int = dataAccessor.update(
        tableName, contentValue, whereClause
    )

    private fun getDatabaseName(instanceMeta: InstanceMeta): String {
        // The default instance gets "MOEInteractions". An instance named "eu" gets
        // "MOEInteractions_eu", which keeps each instance's data in a separate file.
        return if (instanceMeta.isDefault()) {
            "MOEInteractions"
        } else {
            "MOEInteractions_${instanceMeta.instanceName()}"
        }
    }
}
