/*
 * Drives the news, agenda and programme screens through the bottom navigation and the prog button.
 * Lists are awaited until they lay out the expected rows. Failures come from pointing Station.root
 * at an empty folder, which gives 404s, or at a broken file. The checks then wait for the error
 * snackbar and a hidden spinner.
 */
package fr.alvolix.alvolix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.R.id.snackbar_text
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import fr.alvolix.alvolix.stubs.Device.hasCover
import fr.alvolix.alvolix.stubs.Device.waitUntil
import fr.alvolix.alvolix.stubs.Station
import fr.alvolix.alvolix.view.activity.ProgActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsTest : AppTest() {

    private fun open(tab: Int) {
        // Setting selectedItemId runs the same listener as a tap on the item.
        activity.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(screen: View, list: Int, count: Int): RecyclerView {
        val rv = screen.findViewById<RecyclerView>(list)
        // childCount counts laid-out rows only, so count must fit on screen; the news and agenda
        // lists each hold two.
        waitUntil { rv.childCount == count }
        return rv
    }

    private fun errorShown(screen: View, spinner: Int, seconds: Int = 15) {
        // The snackbar's text view exists only while a snackbar is shown, so its presence marks
        // the error.
        waitUntil(seconds) { screen.findViewById<View>(snackbar_text) != null }
        assertEquals(screen.context.getString(R.string.error), text(screen, snackbar_text))
        // After a failure, the spinner must be gone.
        assertEquals(View.GONE, screen.findViewById<View>(spinner).visibility)
    }

    @Test
    fun newsTabListsTheFeedAndOpensAnItem() {
        // The prog button shows on Live and is hidden on the news and agenda tabs.
        val prog = activity.findViewById<View>(R.id.prog)
        open(R.id.navigationActu)
        assertEquals(View.GONE, prog.visibility)
        val first = rows(activity.window.decorView, R.id.rvActu, 2).getChildAt(0)
        assertEquals("16/12/2026 18:30", text(first, R.id.dateActu))
        assertEquals("Festival & concerts annoncés", text(first, R.id.titleActu))
        // trim allows for whitespace around the summary.
        assertEquals("Trois soirées au programme cet hiver.", text(first, R.id.fewline).trim())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbActu).visibility)

        // A row tap sends ACTION_VIEW for the item's link; nextStartedActivity reads that intent
        // without starting anything.
        first.performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://news.station.example/festival"), view.data)

        open(R.id.navigationLive)
        assertEquals(View.VISIBLE, prog.visibility)
    }

    @Test
    fun newsTabShowsTheErrorWhenTheFeedFailsOrIsMalformed() {
        // The first folder is empty, so the feed gets a 404. The second holds a feed cut off after
        // its first item tag, which cannot be parsed.
        for (root in listOf(folder.newFolder(), station("category/news-express/feed", "<rss><channel><item>"))) {
            Station.root = root
            // Leaving the news tab and coming back makes it load again from the new root.
            open(R.id.navigationLive)
            open(R.id.navigationActu)
            errorShown(activity.findViewById(R.id.clFragmentActu), R.id.pbActu)
        }
    }

    @Test
    fun agendaTabListsArtistsAndDates() {
        open(R.id.navigationAgenda)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.prog).visibility)
        val first = rows(activity.window.decorView, R.id.rvCalendar, 2).getChildAt(0)
        assertEquals("The Night Riders", text(first, R.id.title))
        // One row per artist, with each date as day/month/year and city, joined by ", ".
        assertEquals("18/12/2026 Paris, 19/12/2026 Lyon", text(first, R.id.date))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbCalendar).visibility)
    }

    @Test
    fun agendaTabShowsTheErrorWhenTheAgendaFails() {
        // In an empty folder, the agenda request gets a 404.
        Station.root = folder.newFolder()
        open(R.id.navigationAgenda)
        errorShown(activity.findViewById(R.id.clRootCalendar), R.id.pbCalendar)
    }

    private fun progScreen(): ProgActivity {
        // The prog button starts ProgActivity; the test builds that activity from the same intent,
        // as the system would.
        activity.findViewById<View>(R.id.prog).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(ProgActivity::class.java, intent).setup().get()
    }

    @Test
    fun progScreenListsTheLastTenTracksNewestFirstAndGoesBack() {
        val screen = progScreen()
        val rv = screen.findViewById<RecyclerView>(R.id.rvProg)
        // The wait is on the adapter's ten items rather than on childCount, since fewer rows may
        // be laid out. It also waits for the first row's cover.
        waitUntil { rv.adapter!!.itemCount == 10 && rv.childCount > 0 && rv.getChildAt(0).findViewById<ImageView>(R.id.imProg).hasCover() }
        val first = rv.getChildAt(0)
        // The first row's start time goes through parseDate style 1.
        assertEquals("19:44", text(first, R.id.hourProg))
        assertEquals("Artist 12 - Track 12", text(first, R.id.titleProg))
        // Newest first: track 12 sits above track 11.
        assertEquals("Artist 11 - Track 11", text(rv.getChildAt(1), R.id.titleProg))

        screen.findViewById<View>(R.id.back).performClick()
        // The back button finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun progScreenShowsTheErrorWhenTheProgrammeFails() {
        Station.root = folder.newFolder()
        // The programme is polled every 20 s: the next poll fails.
        errorShown(progScreen().findViewById(R.id.clRootProg), R.id.pbProg, 30)
    }
}
