/*
 * Helpers shared by the tests: they start the stub server once as a separate java process, pump
 * the main looper while other threads answer, and give the App.
 */
package com.galvavo.serviceproxy

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.URL

/** Starts the stub server (stubs/ProxyServer.java) on the port of R.string.server_url once. */
fun startStubServer() {
    // A server that already answers, from an earlier call or one started by hand, is reused.
    if (answers()) return
    val process = ProcessBuilder("java", "stubs/ProxyServer.java", "8089")
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    // Polls every 100 ms, for up to about 20 seconds.
    repeat(200) { if (answers()) return else Thread.sleep(100) }
    error("the stub server did not start")
}

private fun answers() = try {
    URL("http://localhost:8089/config").readText().isNotEmpty()
} catch (e: IOException) {
    false
}

/** Runs the main looper, waiting for answers from other threads, until done() holds. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

val app: App get() = RuntimeEnvironment.getApplication() as App
