/*
 * The start command's run (not a test): the app on Robolectric, its Android host here, launched
 * from the manifest's launcher intent against the station stand-in. It waits until the Live tab
 * shows the current track and its cover, then prints the visible texts, the notification and the
 * path of a PNG of the window.
 */
package fr.alvolix.alvolix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.stubs.Device.hasCover

import java.io.File
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Device.launch().get()
        val notification = { Device.notifications().flatMap { texts(it) } }
        Device.waitUntil {
            activity.findViewById<TextView>(R.id.currentTracks).text.isNotEmpty() &&
                activity.findViewById<ImageView>(R.id.imLive).hasCover() &&
                notification().isNotEmpty()
        }
        // Lets the cover's fade-in end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Screen:")
        texts(activity.window.decorView).forEach { println("  $it") }
        println("Notification: " + notification().joinToString(" | "))
        val root = activity.window.decorView
        val png = File("target/screen.png")
        runCatching {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.onSuccess { println("Window: " + png.absolutePath) }.onFailure { println("No PNG: $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
