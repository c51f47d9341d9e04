/*
 * Stand-in for the station's web servers (news feed, programme feed, agenda, covers), which
 * cannot be had here: it serves the files of a folder over HTTP on loopback, port 80, and answers
 * 404 for a file the folder lacks. The folder is -Dstation, else the sample in stubs/station.
 */
package fr.alvolix.alvolix.stubs

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object Station {
    @Volatile
    var root = File(System.getProperty("station", "stubs/station"))

    /** The paths asked for, in order. */
    val asked = CopyOnWriteArrayList<String>()

    private val server by lazy {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val file = File(root, request.path.substringBefore('?'))
                    asked.add(request.path)
                    return if (file.isFile) MockResponse().setBody(Buffer().write(file.readBytes()))
                    else MockResponse().setResponseCode(404)
                }
            }
            start(80)
        }
    }

    fun url(path: String) = server.url(path).toString()
}
