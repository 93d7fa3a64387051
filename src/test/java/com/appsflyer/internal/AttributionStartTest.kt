/*
 * Runs ah_2 against a loopback AttributionServer that records each POST body, awaiting every start
 * with get(). Two starts must post the package name once, and a null context posts nothing. A
 * refused connection must log an IOException under the Attribution tag and leave the flag unset,
 * so a later start still sends.
 */
package com.appsflyer.internal

import android.util.Log
import attribution.AttributionServer
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AttributionStartTest {

    private val context = RuntimeEnvironment.getApplication()
    private val received = CopyOnWriteArrayList<String>()
    /**
     * Port 0 gets a free port, which serverUrl reads back.
     */
    private val server = AttributionServer.start(0, received::add)
    private val serverUrl = "http://localhost:${server.address.port}/"

    @After
    fun stopServer() = server.stop(0)

    private fun recordedAsSent() = ah_2.getPreferences(context).getBoolean("sentSuccessfully", false)

    @Test
    fun sendsThePackageNameOnce() {
        val core = ah_2(serverUrl)
        core.start(context).get()
        // The second start finds sentSuccessfully set, so received keeps one entry.
        core.start(context).get()

        assertEquals(listOf(context.packageName), received)
        assertTrue(recordedAsSent())
    }

    @Test
    fun sendsNothingWithoutAContext() {
        ah_2(serverUrl).start(null).get()

        assertTrue(received.isEmpty())
    }

    @Test
    fun logsAFailedSendAndSendsOnALaterStart() {
        // The socket is closed before use, so nothing listens on that port and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        ah_2("http://localhost:$closedPort/").start(context).get()

        assertFalse(recordedAsSent())
        assertTrue(ShadowLog.getLogsForTag("Attribution").any { it.type == Log.ERROR && it.throwable is IOException })

        ah_2(serverUrl).start(context).get()
        assertEquals(listOf(context.packageName), received)
        assertTrue(recordedAsSent())
    }
}
