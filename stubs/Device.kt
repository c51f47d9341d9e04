/*
 * Stand-in for the device that hosts the app under Robolectric: it binds LocalService as the
 * system would, lets the media player play the stream (a live stream of an hour) and answer a call
 * in a wrong state as a real one does (its error state), and launches the manifest's launcher
 * activity.
 */
package fr.alvolix.alvolix.stubs

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import java.time.Duration

import fr.alvolix.alvolix.service.LocalService

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior

object Device {
    lateinit var service: ServiceController<LocalService>

    fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = InvalidStateBehavior.EMULATE }
        val serviceIntent = Intent(app, LocalService::class.java)
        service = Robolectric.buildService(LocalService::class.java, serviceIntent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(serviceIntent.component, service.get().onBind(serviceIntent))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(launcher.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, launcher).setup()
    }

    /** The active notifications' custom views, inflated as the status bar would. */
    fun notifications(): List<View> {
        val app = RuntimeEnvironment.getApplication()
        return app.getSystemService(NotificationManager::class.java).activeNotifications
            .map { it.notification.contentView.apply(app, FrameLayout(app)) }
    }

    /** Picasso has put the downloaded cover in place (not its placeholder or error image). */
    fun ImageView.hasCover() = drawable?.javaClass?.simpleName == "PicassoDrawable"

    /**
     * Runs the main looper until done() holds, as the network and image threads answer; the clock
     * moves on with real time, so that delayed messages (Picasso's batches) come due.
     */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
