package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import model.DataType
import model.SdkInstance
import storage.StorageFactory

/**
 * Creates tables and runs one-off migration steps. Every create uses IF NOT EXISTS, so calling it
 * on a database that already has the table leaves that table and its columns as they are.
 */
internal class DatabaseUtilityHelper(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "Core_DatabaseUtilityHelper"

    /**
     * Create the attribute cache table with name "ATTRIBUTE_CACHE".
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createAttributeCacheTable(db: SQLiteDatabase) {
        sdkInstance.logger.log { "$tag createAttributeCacheTableIfRequired() : " }
        db.execSQL("CREATE TABLE IF NOT EXISTS ATTRIBUTE_CACHE ( _id INTEGER PRIMARY KEY, name TEXT, value TEXT, last_tracked_time INTEGER DEFAULT 0, datatype TEXT  ) ")
    }

    /**
     * Create batch data table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createBatchDataTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS BATCH_DATA ( _id INTEGER PRIMARY KEY, batch_data TEXT );")
    }

    /**
     * Create campaign list table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createCampaignListTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CAMPAIGNLIST ( _id INTEGER PRIMARY KEY, campaign_id TEXT, ttl INTEGER );")
    }

    /**
     * Create Cards table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createCardsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CARDS ( _id INTEGER PRIMARY KEY, card_id TEXT, category TEXT, campaign_state TEXT, visibility_status TEXT, last_updated_time INTEGER, campaign_payload TEXT, is_pinned INTEGER, deletion_time INTEGER, is_new_card INTEGER, is_deleted INTEGER DEFAULT 0, priority INTEGER DEFAULT 0  ) ")
    }

    /**
     * Create data points table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createDataPointsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DATAPOINTS ( _id INTEGER PRIMARY KEY, gtime INTEGER, details TEXT  ); ")
    }

    /**
     * Create the user attributes table with name "USERATTRIBUTES".
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createUserAttributeTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS USERATTRIBUTES ( _id INTEGER PRIMARY KEY, attribute_name TEXT, attribute_value TEXT ); ")
    }

    /**
     * Create Device trigger table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createDeviceTriggersTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DEVICE_TRIGGERS ( _id INTEGER PRIMARY KEY, campaign_id TEXT, event_name TEXT, payload TEXT, campaign_payload TEXT, campaign_type TEXT, max_count INTEGER DEFAULT 0, minimum_delay INTEGER DEFAULT 0, should_show_offline INTEGER DEFAULT 0, max_sync_delay_time INTEGER DEFAULT 0, expiry_time INTEGER, priority INTEGER DEFAULT 3, last_show_time INTEGER DEFAULT 0, show_count INTEGER DEFAULT 0, last_updated_time INTEGER DEFAULT 0, status TEXT, should_ignore_dnd INTEGER DEFAULT 0, delay_before_showing INTEGER DEFAULT 0  ) ")
    }

    /**
     * Create Inapp stats table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createInAppStatsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS INAPP_STATS ( _id INTEGER PRIMARY KEY, timestamp INTEGER, payload TEXT, request_id TEXT  ) ")
    }

    /**
     * Create Inapp v3 table.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createInAppV3Table(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS INAPP_V3 ( _id INTEGER PRIMARY KEY, campaign_id TEXT, type TEXT, status TEXT, state TEXT, priority INTEGER, last_updated_time INTEGER, template_type TEXT, deletion_time INTEGER, last_received_time INTEGER DEFAULT 0, campaign_meta TEXT  ) ")
    }

    /**
     * Create the messages table if required.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createMessagesTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES ( _id INTEGER PRIMARY KEY, msg TEXT, msgclicked INTEGER DEFAULT 0, msgttl INTEGER, gtime INTEGER, msg_tag TEXT, campaign_id TEXT )")
    }

    /**
     * Create the key value store table if required
     *
     * @param [db] Sqlite Database on which to apply the table change
     */
    fun createKeyValueStoreTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS KEY_VALUE_STORE ( _id INTEGER PRIMARY KEY, key TEXT, value TEXT, timestamp INTEGER  ) ")
    }

    /**
     * Create the push repost campaigns table if required.
     *
     * @param db SqliteDatabase The database on which to apply the table change.
     */
    fun createPushRepostCampaignsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PUSH_REPOST_CAMPAIGNS ( _id INTEGER PRIMARY KEY, campaign_id TEXT, campaign_payload TEXT, expiry_time INTEGER );")
    }

    /**
     * Port user attribute unique id to new structure in Attribute cache table.
     *
     */
    private fun portUserAttributeUniqueId(db: SQLiteDatabase) {
        // Declared outside the try so the finally block can close it on every path.
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag portUserAttributeUniqueId() : " }

            db.beginTransaction()

            cursor = db.rawQuery(
                "SELECT attribute_name, attribute_value FROM USERATTRIBUTES WHERE attribute_name = ?",
                arrayOf("USER_ATTRIBUTE_UNIQUE_ID")
            )
            // Only the first matching row is read; any further rows with the same name are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                val uniqueId = cursor.getString(1)
                // A null or blank value skips both the storage write and the insert.
                if (uniqueId?.isNotBlank() == true) {
                    // This write goes to storage outside the database transaction, so a rollback
                    // does not undo it.
                    cacheUniqueId(uniqueId)

                    val cv = ContentValues()
                    cv.put("name", "USER_ATTRIBUTE_UNIQUE_ID")
                    cv.put("value", uniqueId)
                    // Zero matches the column default.
                    cv.put("last_tracked_time", 0)
                    cv.put("datatype", DataType.STRING.toString())
                    db.insert("ATTRIBUTE_CACHE", null, cv)
                }
            }
            // Also reached when no row matched, which commits an empty transaction.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // Errors are logged and swallowed so the upgrade that called this keeps going.
            sdkInstance.logger.log(1, e) { "$tag portUserAttributeUniqueId() : " }
        } finally {
            cursor?.close()
            // If setTransactionSuccessful was not reached, this rolls back the insert.
            db.endTransaction()
        }
    }

    /**
     * Cache unique id in storage
     */
    private fun cacheUniqueId(uniqueId: String) {
        StorageFactory.getAccessor(context, sdkInstance).getStorageProvider().putString(
            "user_attribute_unique_id", uniqueId
        )
    }

    /**
     * Convert last in-app shown time stored under "MOE_LAST_IN_APP_SHOWN_TIME" from milliseconds to seconds.
     *
     */
    fun convertLastInAppShownTimeToSeconds() {
        val accessor = StorageFactory.getAccessor(context, sdkInstance)
        var lastInAppShownTime = accessor.getStorageProvider().getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0)
        // Integer division truncates, so 1700000000123 ms becomes 1700000000 s. A missing value
        // reads as 0 and stays 0. Each call divides again, so a second run shrinks an already
        // converted value.
        lastInAppShownTime /= 1000
        accessor.getStorageProvider().setLong("MOE_LAST_IN_APP_SHOWN_TIME", lastInAppShownTime)
    }

    /**
     * Upgrade to database version 14
     */
    fun upgradeToVersion14(db: SQLiteDatabase) {
        sdkInstance.logger.log { "$tag upgradeToVersion14() : " }
        // The table must exist before the port inserts into it.
        createAttributeCacheTable(db)
        portUserAttributeUniqueId(db)
    }

    /**
     * Moves the remote_configuration preference into KEY_VALUE_STORE.
     */
    fun upgradeToVersion18(db: SQLiteDatabase) {
        // endTransaction() is only valid after a matching beginTransaction()
        var isTransactionStarted = false
        try {
            sdkInstance.logger.log { "$tag upgradeToVersion18() : " }
            createKeyValueStoreTable(db)
            val accessor = StorageFactory.getAccessor(context, sdkInstance)
            val payload = accessor.getStorageProvider().getString("remote_configuration", null)
            // A missing value means there is nothing to migrate, so no transaction is opened.
            if (payload != null) {
                db.beginTransaction()
                isTransactionStarted = true
                val cv = ContentValues()
                cv.put("key", "remote_configuration")
                cv.put("value", payload)
                // timestamp is not set, so it stays null for this row.
                // The preference is cleared only once its row is in, so a failed insert keeps it.
                if (db.insert("KEY_VALUE_STORE", null, cv) != -1L) accessor.getStorageProvider().remove("remote_configuration")
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag upgradeToVersion18() : " }
        } finally {
            if (isTransactionStarted) db.endTransaction()
        }
    }

    /**
     * Drops CHATS. A failure is logged and the transaction rolls back.
     */
    fun upgradeToVersion5(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DROP TABLE IF EXISTS CHATS")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag upgradeToVersion5() " }
        } finally {
            db.endTransaction()
        }
    }

    fun upgradeToVersion7(db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            // Creating DATAPOINTS and dropping EVENTS share one transaction, so a failure undoes
            // both.
            createDataPointsTable(db)
            db.execSQL("DROP TABLE IF EXISTS EVENTS")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag upgradeToVersion7() " }
        } finally {
            db.endTransaction()
        }
    }
}
