/*
 * Base for Robolectric tests of the whole app. Before each test, it sets the time zone to UTC,
 * points Station at the sample data and launches the launcher activity through Device. Its helpers
 * read views, the single notification and the service's current player.
 */
package fr.alvolix.alvolix

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import fr.alvolix.alvolix.service.LocalService
import fr.alvolix.alvolix.stubs.Device
import fr.alvolix.alvolix.stubs.Station
import fr.alvolix.alvolix.view.activity.HomeActivity

import java.io.File
import java.util.TimeZone

import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.android.controller.ActivityController

/** Launches the app from its launcher against the sample station, as the start run does. */
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * A test may relaunch and replace this, so activity always reads the current one.
     */
    lateinit var controller: ActivityController<*>
    val activity get() = controller.get() as HomeActivity
    val service: LocalService get() = Device.service.get()

    @Before
    fun launch() {
        // Dates from the feeds are shown in local time, so UTC keeps the expected hours fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Station.root = File("stubs/station")
        controller = Device.launch()
    }

    /** A station folder holding only this file. */
    fun station(path: String, text: String) = folder.newFolder().also {
        // path may hold folders, such as timeline/songs.xml, so its parents are made first.
        File(it, path).apply { parentFile.mkdirs() }.writeText(text)
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Drawables from the same resource share a constantState. A view with no drawable gives false.
     */
    fun ImageView.shows(res: Int) = drawable?.constantState == context.getDrawable(res)!!.constantState

    /**
     * single() throws unless exactly one notification is active.
     */
    fun notification() = Device.notifications().single()

    /**
     * The field is read on each call, so after a reset this returns the new MediaPlayer.
     */
    fun player() = LocalService::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(service) as MediaPlayer
}
