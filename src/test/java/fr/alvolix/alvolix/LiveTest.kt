/*
 * Drives the Live tab, LocalService and its notification together. Each test records every
 * MusicState of the HomeActivity's view model. It then taps, sends broadcasts or runs activity
 * lifecycle calls. It waits on the main looper with waitUntil before it checks views, the
 * notification and the state of the shadow MediaPlayer.
 */
package fr.alvolix.alvolix

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView

import fr.alvolix.alvolix.service.BROADCAST_START_PLAYER
import fr.alvolix.alvolix.service.BROADCAST_STOP_PLAYER
import fr.alvolix.alvolix.service.LocalService
import fr.alvolix.alvolix.stubs.Device
import fr.alvolix.alvolix.stubs.Device.hasCover
import fr.alvolix.alvolix.stubs.Device.waitUntil
import fr.alvolix.alvolix.stubs.Station
import fr.alvolix.alvolix.view.activity.HomeActivity
import fr.alvolix.alvolix.view.fragment.LiveFragment
import fr.alvolix.alvolix.viewmodel.MusicState
import fr.alvolix.alvolix.viewmodel.MusicState.IDLE
import fr.alvolix.alvolix.viewmodel.MusicState.PLAYING
import fr.alvolix.alvolix.viewmodel.MusicState.STARTING

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class LiveTest : AppTest() {

    private val play get() = activity.findViewById<ImageView>(R.id.play)
    /**
     * Filled from the subscription in record, so it holds every state in order; the assertions
     * expect IDLE first.
     */
    private val states = mutableListOf<MusicState>()

    @Before
    fun record() {
        activity.viewModel.musicState.subscribe { states.add(it) }
    }

    /**
     * Later checks rely on the player having reached PLAYING, not only STARTING.
     */
    private fun playing() {
        play.performClick()
        waitUntil { activity.viewModel.musicState.value == PLAYING }
    }

    @Test
    fun startShowsLiveTabAndForegroundServiceWithItsNotification() {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is LiveFragment)
        // Right after launch, before any tap, the service is already in the foreground.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(notification().findViewById<ImageView>(R.id.iv_play_pause).shows(R.drawable.ic_play))
    }

    @Test
    fun currentTrackShowsOnLiveTabAndNotificationAndFollowsThePoll() {
        // The track counts as shown only when all four places agree: the tab's text and loaded
        // cover, and the notification's title and image.
        fun shown(title: String) = text(activity.window.decorView, R.id.currentTracks) == title &&
            activity.findViewById<ImageView>(R.id.imLive).hasCover() &&
            text(notification(), R.id.tv_song_title) == title &&
            notification().findViewById<ImageView>(R.id.iv_song_image).drawable != null
        // This is the latest track in the sample songs.xml.
        waitUntil { shown("Artist 12 - Track 12") }
        // A fresh folder holds the sample songs.xml with one more event, titled Next, plus the
        // sample covers.
        val next = station("timeline/songs.xml", File("stubs/station/timeline/songs.xml").readText()
            .replace("</data>", "<event start=\"Dec 17 2026 20:48:00 UTC\" title=\"Next\" image=\"/covers/a.png\"/></data>"))
        File("stubs/station/covers").copyRecursively(File(next, "covers"))
        // A poll finds no event, then the next one finds the new track.
        fun polls() = Station.asked.count { it == "/timeline/songs.xml" }
        // Polls made so far are counted, so the wait below needs a new request.
        val polled = polls()
        // A document with no event is served first, so the app must get past a poll that finds
        // nothing before it shows Next.
        Station.root = station("timeline/songs.xml", "<data/>")
        // The wait is 30 s, because 15 could end before the next poll.
        waitUntil(30) { polls() > polled }
        Station.root = next
        waitUntil(30) { shown("Next") }
    }

    @Test
    fun playStartsTheStreamAndASecondTapResetsIt() {
        playing()
        // The order has no repeats: IDLE on subscribing, STARTING on the tap, and PLAYING once the
        // stream is prepared.
        assertEquals(listOf(IDLE, STARTING, PLAYING), states)
        assertEquals(State.STARTED, shadowOf(player()).state)
        assertTrue(play.shows(R.drawable.ic_pause))
        assertTrue(notification().findViewById<ImageView>(R.id.iv_play_pause).shows(R.drawable.ic_pause))
        // The notification's progress bar is hidden once the stream plays.
        assertEquals(View.INVISIBLE, notification().findViewById<View>(R.id.progressBar).visibility)

        // The old player is kept here, because player() will return the new one after the reset.
        val stream = player()
        play.performClick()
        assertEquals(IDLE, states.last())
        // The second tap releases the old player (END) and leaves a new one INITIALIZED, ready for
        // the next tap.
        assertEquals(State.END, shadowOf(stream).state)
        assertEquals(State.INITIALIZED, shadowOf(player()).state)
        assertTrue(play.shows(R.drawable.ic_play))
        assertTrue(notification().findViewById<ImageView>(R.id.iv_play_pause).shows(R.drawable.ic_play))
    }

    @Test
    fun notificationButtonsStartAndStopThePlayer() {
        activity.sendBroadcast(Intent(BROADCAST_START_PLAYER))
        waitUntil { states.last() == PLAYING }
        // The broadcast gives the same sequence of states as a tap on play.
        assertEquals(listOf(IDLE, STARTING, PLAYING), states)
        assertEquals(State.STARTED, shadowOf(player()).state)

        activity.sendBroadcast(Intent(BROADCAST_STOP_PLAYER))
        waitUntil { states.last() == IDLE }
        // After a stop, the service holds a fresh INITIALIZED player rather than a stopped one.
        assertEquals(State.INITIALIZED, shadowOf(player()).state)

        // Stop while the stream still prepares, then play again.
        activity.sendBroadcast(Intent(BROADCAST_START_PLAYER))
        activity.sendBroadcast(Intent(BROADCAST_STOP_PLAYER))
        waitUntil { states.last() == IDLE }
        activity.sendBroadcast(Intent(BROADCAST_START_PLAYER))
        // Reaching PLAYING again shows that the stop during preparation left no start blocked.
        waitUntil { states.last() == PLAYING }
    }

    @Test
    fun callsPauseAndResumeWhileNoiseAndUnpluggingStop() {
        playing()
        // phone sends the broadcast that reports a change of call state.
        fun phone(state: String) = activity.sendBroadcast(
            Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state))
        // Both a ringing and an off-hook call must drop to IDLE. The return to EXTRA_STATE_IDLE
        // must resume with a started player.
        for (call in listOf(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            phone(call)
            waitUntil { states.last() == IDLE }
            phone(TelephonyManager.EXTRA_STATE_IDLE)
            waitUntil { states.last() == PLAYING }
            assertEquals(State.STARTED, shadowOf(player()).state)
        }
        // Plugging a headset in goes on playing.
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        // No state change is expected, so the looper is run until empty before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, shadowOf(player()).state)
        // A call while the radio is stopped leaves it stopped.
        play.performClick()
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(IDLE, states.last())
        // The headset intent here has no state extra, unlike the plug-in above with state 1. Like
        // the noisy-audio broadcast, it must stop the stream.
        for (action in listOf(AudioManager.ACTION_AUDIO_BECOMING_NOISY, Intent.ACTION_HEADSET_PLUG)) {
            play.performClick()
            playing()
            val stream = player()
            activity.sendBroadcast(Intent(action))
            // The old player reaching END shows that it was released.
            waitUntil { shadowOf(stream).state == State.END }
        }
    }

    @Test
    fun reopeningTheAppShowsTheTrackInItsNotificationAgain() {
        // The title must be shown once before the app is closed.
        waitUntil { text(notification(), R.id.tv_song_title).isNotEmpty() }
        controller.pause().stop().destroy()
        // Opened and closed before the service connects.
        Robolectric.buildActivity(HomeActivity::class.java).create().start().resume().pause().stop().destroy()
        // Device.launch also creates and binds a new LocalService, so the title must come back
        // through that new service.
        controller = Device.launch()
        waitUntil { text(notification(), R.id.tv_song_title) == "Artist 12 - Track 12" }
    }

    @Test
    fun closingRemovesTheNotificationAndReleasesThePlayer() {
        val stream = player()
        controller.destroy()
        val manager = activity.getSystemService(NotificationManager::class.java)
        // Destroying the activity removes every active notification.
        assertEquals(0, manager.activeNotifications.size)
        // The activity's connection to the service was unbound.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).unboundServiceConnections.isEmpty())

        // The old player is released and PlayerReceiver unregistered only once the service itself
        // is unbound.
        Device.service.unbind()
        assertEquals(State.END, shadowOf(stream).state)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .none { it.broadcastReceiver is LocalService.PlayerReceiver })
        Device.service.destroy()
        // onTaskRemoved must also accept a null intent after the service is destroyed.
        service.onTaskRemoved(null)
    }
}
