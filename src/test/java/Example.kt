/*
 * For two instances, a DatabaseManager adds three DATAPOINTS rows and prints them by _id. Then,
 * only with a server address set, one attribution start runs to completion and the test prints the
 * flag it left.
 */
import android.content.ContentValues
import android.content.Context
import com.appsflyer.internal.ah_2
import database.DatabaseManager
import model.InstanceMeta
import model.SdkInstance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.QueryParams

/**
 * The host app's part: writes rows into two instances' databases, reads them back, and starts
 * attribution against the server given as -Dattribution.url. Run: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        for (instance in listOf(InstanceMeta("default", true), InstanceMeta("eu", false))) {
            val manager = DatabaseManager(context, SdkInstance(instance))
            manager.bulkInsert("DATAPOINTS", (1..3).map { ContentValues().apply { put("details", "${instance.instanceName()} event $it") } })
            manager.query("DATAPOINTS", QueryParams(arrayOf("_id", "details"), null, "_id")).use {
                while (it.moveToNext()) println("${instance.instanceName()}: row ${it.getLong(0)} = ${it.getString(1)}")
            }
        }
        // Without the property the test returns early and still passes.
        val serverUrl = System.getProperty("attribution.url") ?: return println("no -Dattribution.url: attribution not started")
        // get() blocks until the queued start finishes, so the flag read next already reflects its
        // reply.
        ah_2(serverUrl).start(context).get()
        // This is the file and key that ah_2 writes after a 200 reply; it is false when nothing
        // was sent.
        val sent = context.getSharedPreferences("attribution-data", Context.MODE_PRIVATE).getBoolean("sentSuccessfully", false)
        println("attribution sent to $serverUrl: $sent")
    }
}
