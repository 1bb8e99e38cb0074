package com.garberen.android

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ServerSocket
import java.util.Collections

/** Runs the stand-in tenant-portal server (stubs/server.py) for a test and signs the app in through it. */
object StandIn {
    private var process: Process? = null
    private val lines = Collections.synchronizedList(mutableListOf<String>())

    init {
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
    }

    /** Starts a fresh server (seed state) on a free port and points the app's API setting at it. */
    fun start() {
        process?.destroy()
        lines.clear()
        val port = ServerSocket(0).use { it.localPort }
        val server = ProcessBuilder("python3", "stubs/server.py", port.toString()).redirectErrorStream(true).start()
        process = server
        val reader = BufferedReader(InputStreamReader(server.inputStream))
        check(reader.readLine()?.contains("listening") == true) { "stand-in server did not start" }
        Thread { reader.forEachLine { lines.add(it) } }.apply { isDaemon = true }.start()
        System.setProperty("api.base_url", "http://127.0.0.1:$port/")
    }

    fun signIn() {
        var done = false
        Application.getInstance().signIn { done = true }
        idleUntil { done }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The write requests the server has logged, as "METHOD PATH BODY". */
    fun log(): List<String> = synchronized(lines) { lines.toList() }
}
