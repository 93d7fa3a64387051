/*
 * Drives DatabaseManager on Robolectric's application context. It covers inserts, filtered and
 * ordered queries, updates and deletes on MESSAGES, a separate file per instance, and the full
 * table set on a new database. It also covers the upgrade from a hand-built version 4 file. The
 * upgrade tests seed that file and the preferences before any DatabaseManager opens it, so
 * onUpgrade runs from 4 to 18. They then check where the unique id, the remote configuration and
 * the last in-app shown time end up.
 */
package database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.QueryParams
import persistence.WhereClause
import storage.StorageFactory

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Marked default, so its database and preferences files take no suffix.
     */
    private val defaultInstance = SdkInstance(InstanceMeta("default", true))

    private fun Cursor.rows(): List<List<String?>> = use {
        // Reads every column as a string, one list per row, until moveToNext returns false; use
        // closes the cursor afterwards.
        generateSequence { if (moveToNext()) (0 until columnCount).map { getString(it) } else null }.toList()
    }

    /**
     * Ordering by _id returns rows in the order they were inserted.
     */
    private fun DatabaseManager.all(table: String, vararg columns: String) =
        query(table, QueryParams(arrayOf(*columns), null, "_id")).rows()

    /**
     * sqlite_master lists every table in the file; Android adds android_metadata itself, which is
     * why callers subtract it.
     */
    private fun DatabaseManager.tables() =
        query("sqlite_master", QueryParams(arrayOf("name"), WhereClause("type = ?", arrayOf("table")))).rows()
            .map { it[0] }.toSet()

    private fun message(text: String, tag: String) = ContentValues().apply {
        put("msg", text)
        put("msg_tag", tag)
    }

    @Test
    fun writesAndReadsRows() {
        val manager = DatabaseManager(context, defaultInstance)
        manager.insert("MESSAGES", message("b", "keep"))
        // Rows tagged keep are b, a and c. Ordered by msg DESC and limited to 2, they give c then
        // b, while the drop-tagged c is filtered out.
        manager.bulkInsert("MESSAGES", listOf(message("a", "keep"), message("c", "drop"), message("c", "keep")))

        val rows = manager.query(
            "MESSAGES", QueryParams(arrayOf("msg"), WhereClause("msg_tag = ?", arrayOf("keep")), "msg DESC", 2)
        ).rows()

        assertEquals(listOf(listOf("c"), listOf("b")), rows)
    }

    @Test
    fun updatesAndDeletesMatchingRows() {
        val manager = DatabaseManager(context, defaultInstance)
        manager.bulkInsert("MESSAGES", listOf(message("a", "x"), message("b", "y"), message("c", "x")))

        val updated = manager.update(
            "MESSAGES", ContentValues().apply { put("msgclicked", 1) }, WhereClause("msg_tag = ?", arrayOf("x"))
        )
        // Only a and c carry tag x, so two rows change and b keeps msgclicked at 0.
        assertEquals(2, updated)
        assertEquals(listOf(listOf("a", "1"), listOf("b", "0"), listOf("c", "1")), manager.all("MESSAGES", "msg", "msgclicked"))

        assertEquals(1, manager.delete("MESSAGES", WhereClause("msg = ?", arrayOf("a"))))
        assertEquals(listOf(listOf("b"), listOf("c")), manager.all("MESSAGES", "msg"))
        // A null where clause deletes both remaining rows.
        assertEquals(2, manager.delete("MESSAGES", null))
        assertTrue(manager.all("MESSAGES", "msg").isEmpty())
    }

    @Test
    fun keepsEachInstanceInItsOwnFile() {
        val euManager = DatabaseManager(context, SdkInstance(InstanceMeta("eu", false)))
        euManager.insert("MESSAGES", message("eu only", "x"))
        val defaultManager = DatabaseManager(context, defaultInstance)
        defaultManager.insert("MESSAGES", message("default only", "x"))

        // The default instance's file has no suffix; the eu instance's adds _eu.
        assertTrue(context.getDatabasePath("MOEInteractions").exists())
        assertTrue(context.getDatabasePath("MOEInteractions_eu").exists())
        assertEquals(listOf(listOf("eu only")), euManager.all("MESSAGES", "msg"))
        assertEquals(listOf(listOf("default only")), defaultManager.all("MESSAGES", "msg"))
    }

    @Test
    fun createsEveryTableOnANewDatabase() {
        // A fresh database runs only onCreate, which must yield exactly the twelve tables.
        assertEquals(ALL_TABLES, DatabaseManager(context, defaultInstance).tables() - "android_metadata")
    }

    /** Leaves a version 4 database with CHATS, EVENTS and a unique id row, as an old app did. */
    private fun seedVersion4Database(uniqueId: String) {
        val file = context.getDatabasePath("MOEInteractions")
        file.parentFile!!.mkdirs()
        // Opening the file directly bypasses the helper. Version 4 then makes the helper's first
        // open call onUpgrade from 4 to 18.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE USERATTRIBUTES ( _id INTEGER PRIMARY KEY, attribute_name TEXT, attribute_value TEXT )")
            db.execSQL("INSERT INTO USERATTRIBUTES (attribute_name, attribute_value) VALUES (?, ?)", arrayOf("USER_ATTRIBUTE_UNIQUE_ID", uniqueId))
            db.execSQL("CREATE TABLE CHATS ( _id INTEGER PRIMARY KEY )")
            db.execSQL("CREATE TABLE EVENTS ( _id INTEGER PRIMARY KEY )")
            db.version = 4
        }
    }

    @Test
    fun upgradesAnOldDatabase() {
        seedVersion4Database("unique-42")
        // The preferences are filled before the database is first opened, because the upgrade
        // reads them.
        val preferences = StorageFactory.getAccessor(context, defaultInstance).getStorageProvider()
        preferences.putString("remote_configuration", "{\"enabled\":true}")
        preferences.setLong("MOE_LAST_IN_APP_SHOWN_TIME", 1700000000123)

        val manager = DatabaseManager(context, defaultInstance)

        assertEquals(ALL_TABLES, manager.tables() - "android_metadata")
        // The unique id from USERATTRIBUTES is copied into ATTRIBUTE_CACHE with datatype STRING
        // and also into the user_attribute_unique_id preference.
        assertEquals(listOf(listOf("USER_ATTRIBUTE_UNIQUE_ID", "unique-42", "STRING")), manager.all("ATTRIBUTE_CACHE", "name", "value", "datatype"))
        assertEquals(listOf(listOf("remote_configuration", "{\"enabled\":true}")), manager.all("KEY_VALUE_STORE", "key", "value"))
        assertEquals("unique-42", preferences.getString("user_attribute_unique_id", null))
        // 1700000000123 must come back as 1700000000: the conversion drops the last three digits.
        assertEquals(1700000000, preferences.getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0))
        // The configuration moves into KEY_VALUE_STORE and is removed from preferences.
        assertNull(preferences.getString("remote_configuration", null))
        SQLiteDatabase.openDatabase(context.getDatabasePath("MOEInteractions").path, null, SQLiteDatabase.OPEN_READONLY).use {
            // The helper stores version 18 after onUpgrade, so the steps don't rerun on the next
            // open.
            assertEquals(18, it.version)
        }
    }

    @Test
    fun upgradeSkipsABlankUniqueIdAndAMissingConfiguration() {
        // A single space counts as blank: no cache row and no preference are written. With no
        // configuration set, KEY_VALUE_STORE stays empty.
        seedVersion4Database(" ")

        val manager = DatabaseManager(context, defaultInstance)

        assertTrue(manager.all("ATTRIBUTE_CACHE", "name").isEmpty())
        assertTrue(manager.all("KEY_VALUE_STORE", "key").isEmpty())
        val preferences = StorageFactory.getAccessor(context, defaultInstance).getStorageProvider()
        assertNull(preferences.getString("user_attribute_unique_id", null))
    }

    @Test
    fun upgradeKeepsTheConfigurationWhenItsRowCannotBeInserted() {
        seedVersion4Database("unique-42")
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MOEInteractions"), null).use {
            // This pre-made KEY_VALUE_STORE, with its NOT NULL timestamp, is set up so the
            // configuration row cannot be inserted.
            it.execSQL("CREATE TABLE KEY_VALUE_STORE ( _id INTEGER PRIMARY KEY, key TEXT, value TEXT, timestamp INTEGER NOT NULL )")
        }
        val preferences = StorageFactory.getAccessor(context, defaultInstance).getStorageProvider()
        preferences.putString("remote_configuration", "{\"enabled\":true}")

        val manager = DatabaseManager(context, defaultInstance)

        assertTrue(manager.all("KEY_VALUE_STORE", "key").isEmpty())
        // A failed insert must leave the configuration in preferences.
        assertEquals("{\"enabled\":true}", preferences.getString("remote_configuration", null))
    }

    private companion object {
        /**
         * Both a new database and an upgraded one must hold exactly these tables.
         */
        val ALL_TABLES = setOf(
            "ATTRIBUTE_CACHE", "BATCH_DATA", "CAMPAIGNLIST", "CARDS", "DATAPOINTS", "USERATTRIBUTES", "DEVICE_TRIGGERS",
            "INAPP_STATS", "INAPP_V3", "MESSAGES", "KEY_VALUE_STORE", "PUSH_REPOST_CAMPAIGNS"
        )
    }
}
