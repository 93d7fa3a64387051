/*
 * DatabaseUtilityHelper does every creation and upgrade step; this class only chooses which ones
 * run.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import model.SdkInstance

private const val DATABASE_VERSION = 18

/**
 * Opens one instance's database: creates every table on a new one, and on an older one runs the
 * step of each version the upgrade crosses and then creates whatever is still missing.
 */
internal class DatabaseHelper(context: Context, name: String, sdkInstance: SdkInstance) :
    SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

    private val utilityHelper = DatabaseUtilityHelper(context, sdkInstance)

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The range starts after oldVersion. From 4 it runs the steps for 5, 7, 14 and 18, and
        // from 14 only the step for 18. Versions without a branch do nothing.
        for (version in oldVersion + 1..newVersion) {
            when (version) {
                5 -> utilityHelper.upgradeToVersion5(db)
                7 -> utilityHelper.upgradeToVersion7(db)
                14 -> utilityHelper.upgradeToVersion14(db)
                18 -> {
                    utilityHelper.upgradeToVersion18(db)
                    // Only this step also converts the stored last in-app shown time; the upgrade
                    // test expects 1700000000123 to become 1700000000.
                    utilityHelper.convertLastInAppShownTimeToSeconds()
                }
            }
        }
        // Creating afterwards adds tables from later versions, so the version 4 test database ends
        // with all twelve.
        createTables(db)
    }

    private fun createTables(db: SQLiteDatabase) = with(utilityHelper) {
        createAttributeCacheTable(db)
        createBatchDataTable(db)
        createCampaignListTable(db)
        createCardsTable(db)
        createDataPointsTable(db)
        createUserAttributeTable(db)
        createDeviceTriggersTable(db)
        createInAppStatsTable(db)
        createInAppV3Table(db)
        createMessagesTable(db)
        createKeyValueStoreTable(db)
        createPushRepostCampaignsTable(db)
    }
}
