/*
 * Streams a single radio URL through a MediaPlayer inside a bound service and mirrors its state in
 * an ongoing custom notification. The first bind registers a receiver for button, headset,
 * noisy-audio, ringer and phone-state broadcasts, then builds the notification and puts the
 * service in the foreground. start prepares the player asynchronously and, once it is prepared,
 * plays, reports PLAYING and switches the notification button to pause; stop releases the player,
 * builds a fresh one and shows the play button again. The stored view model, the loading flag and
 * the remote view are shared between these calls and the receiver, which drives the same start and
 * stop paths.
 */
package fr.alvolix.alvolix.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.telephony.TelephonyManager
import android.view.View
import android.widget.RemoteViews

import com.squareup.picasso.Picasso

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.utils.picasso
import fr.alvolix.alvolix.viewmodel.LiveViewModel
import fr.alvolix.alvolix.viewmodel.MusicState

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import timber.log.Timber

/**
 * Actions sent by the notification's play and pause button and handled by PlayerReceiver; the
 * start action may also carry a view model under VIEW_MODEL.
 */
const val BROADCAST_START_PLAYER = "fr.alvolix.alvolix.BROADCAST_START_PLAYER"
const val BROADCAST_STOP_PLAYER = "fr.alvolix.alvolix.BROADCAST_STOP_PLAYER"
const val VIEW_MODEL = "viewModel"

class LocalService : Service() {

    private var player: MediaPlayer? = null
    /**
     * True from the moment prepareAsync is called until the prepared callback runs or stop
     * discards the player.
     */
    private var loading = false
    /** Set when a call stops the radio while it plays, so that only then does the call's end restart it. */
    private var resumeAfterCall = false
    /**
     * Kept across calls: a null argument never clears it, so receiver-driven starts and stops
     * reuse the last view model given.
     */
    private var viewModel: LiveViewModel? = null
    private val url = "http://stream.music-station.example:8010"
    private val mBinder = LocalBinder()
    /**
     * Used both by the builder and, on API 26 and above, by the channel, so the two must stay
     * equal for the notification to show.
     */
    private val CHANNEL_ID = "RADIO_METAL_CHANNEL"
    /**
     * Status values compared in updateSoundTrackNotificationDisplay; any other status leaves the
     * button alone and only updates title and image.
     */
    private val START = "start"
    private val PAUSE = "pause"
    private val NOTIFICATION_ID = 666
    /**
     * Stays null until createNotificationChannel runs, and onBind uses that to set up the receiver
     * and notification only once per service instance.
     */
    private var mNotificationManager: NotificationManager? = null
    /**
     * Set in createNotificationBuilder, so start and every notification update need a prior
     * onBind.
     */
    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var mRemoteView: RemoteViews
    private lateinit var broadcastReceiver: PlayerReceiver
    /**
     * Holds the pending image loads so teardown can cancel them before the remote view is touched
     * again.
     */
    private val disposeBag = CompositeDisposable()

    override fun onBind(intent: Intent): IBinder {
        if (mNotificationManager == null) {
            broadcastReceiver = PlayerReceiver()
            val filter = IntentFilter()
            filter.addAction(BROADCAST_START_PLAYER)
            filter.addAction(BROADCAST_STOP_PLAYER)
            filter.addAction(Intent.ACTION_HEADSET_PLUG)
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            // From API 33 a runtime receiver must declare whether it is exported; not exported, it
            // still gets system broadcasts and this app's own button intents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(broadcastReceiver, filter)
            }
            // Also posts the notification and calls startForeground, so the service is in the
            // foreground from its first bind.
            createNotificationBuilder()
        }
        Timber.e("onBind LocalService")
        return mBinder
    }

    /**
     * Gives a client in the same process the service instance itself, so it can call start, stop
     * and setupTrack directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): LocalService {
            return this@LocalService
        }
    }

    /**
     * Runs the same teardown as onDestroy; any exception, such as unregistering a receiver twice,
     * is logged instead of thrown.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        try {
            player?.stop()
            this@LocalService.stopSelf()
            disposeBag.clear()
            unregisterReceiver(broadcastReceiver)
            player?.release()
            Timber.e("onDestroy LocalService")
        } catch (e: Throwable) {
            Timber.e(e)
        }
        return super.onUnbind(intent)
    }

    /**
     * Leaves the new player initialized but not prepared; start must call prepareAsync before
     * anything plays, and setDataSource errors are not caught here.
     */
    fun initMediaPlayerService(viewModel: LiveViewModel?) {
        Timber.e("initMediaPlayerService LocalService")
        if (viewModel != null) {
            this.viewModel = viewModel
        }
        player = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setDataSource(url)
        }
    }

    /**
     * A null prog gives a null title and image, so only the button state changes and no image is
     * loaded.
     */
    fun setupTrack(prog: Prog?, status: String?) {
        updateSoundTrackNotificationDisplay(prog?.title, prog?.image, status)
    }

    /**
     * Does nothing when no player exists; otherwise it stops, resets and releases in that order
     * before the player is replaced.
     */
    fun stop(prog: Prog?) {
        if (player != null) {
            player?.stop()
            player?.reset()
            player?.release()
            loading = false
            // The released player is replaced: this builds a new MediaPlayer on the stream URL
            // so the next start can prepare it. Passing null keeps the stored view model.
            initMediaPlayerService(null)
            setupTrack(prog, PAUSE)
        }
    }

    fun start(viewModel: LiveViewModel?, prog: Prog?) {
        if (viewModel != null) {
            this.viewModel = viewModel
        }
        // The spinner is shown at once and hidden only by the START update that the prepared
        // callback triggers.
        mRemoteView.setViewVisibility(R.id.progressBar, View.VISIBLE)
        if (mNotificationManager != null) {
            mNotificationManager?.notify(NOTIFICATION_ID, mBuilder.build())
        }
        // This guard stops a second prepareAsync while one is pending. The flag is cleared in the
        // prepared callback, or by stop, which drops the pending preparation with the old player.
        if (!loading) {
            loading = true
            // Set again on each start so the callback uses this call's prog for the notification.
            player?.setOnPreparedListener {
                player?.start()
                this.viewModel?.musicState?.accept(MusicState.PLAYING)
                setupTrack(prog, START)
                loading = false
            }
            player?.prepareAsync()
        }
    }

    /**
     * Same teardown as onUnbind; unregistering a receiver that is already gone throws and is
     * logged.
     */
    override fun onDestroy() {
        try {
            player?.stop()
            this@LocalService.stopSelf()
            disposeBag.clear()
            unregisterReceiver(broadcastReceiver)
            player?.release()
            Timber.e("onDestroy LocalService")
        } catch (e: Throwable) {
            Timber.e(e)
        }
        super.onDestroy()
    }

    /**
     * Stops and releases playback when the user swipes the app's task away, with the same teardown
     * as onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        try {
            player?.stop()
            this@LocalService.stopSelf()
            disposeBag.clear()
            unregisterReceiver(broadcastReceiver)
            player?.release()
            Timber.e("onDestroy LocalService")
        } catch (e: Throwable) {
            Timber.e(e)
        }
        super.onTaskRemoved(rootIntent)
    }

    private fun createNotificationBuilder() {
        Timber.e("createNotificationBuilder LocalService")
        val buttonPlayIntent = Intent()
        buttonPlayIntent.action = BROADCAST_START_PLAYER
        // Request code 0 is shared with the stop intent, but the different actions keep the two
        // PendingIntents apart.
        val mPlayIntent = PendingIntent.getBroadcast(this, 0, buttonPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mRemoteView = RemoteViews(packageName, R.layout.notification_layout).also {
            it.setImageViewResource(R.id.iv_logo, R.drawable.rm_logo)
            it.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_play)
            it.setOnClickPendingIntent(R.id.iv_play_pause, mPlayIntent)
        }
        mBuilder = NotificationCompat.Builder(this, CHANNEL_ID).also {
            it.setCustomContentView(mRemoteView)
                .setSound(null)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
        }
        // Called last because it posts mBuilder.build(), which needs both the remote view and the
        // builder to exist.
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; below it only the notification manager is fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "MusicPlayer"
            val description = "Notification permettant de controller votre radio avec l'application en background"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).also {
                it.description = description
                it.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                it.enableVibration(false)
                it.setSound(null, null)
            }
            mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager?.createNotificationChannel(channel)
        } else {
            mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        mNotificationManager?.notify(NOTIFICATION_ID, mBuilder.build())
        // Using the same ID as the notify above makes that notification the foreground one instead
        // of adding a second.
        startForeground(NOTIFICATION_ID, mBuilder.build())
    }

    /**
     * Example: the prepared callback passes START, so the icon becomes ic_pause and a tap sends
     * BROADCAST_STOP_PLAYER; stop passes PAUSE, restoring ic_play and the start broadcast.
     */
    private fun updateSoundTrackNotificationDisplay(title: String? = "", image: String? = "", status: String?) {
        if (status == START) {
            val buttonStopIntent = Intent()
            buttonStopIntent.action = BROADCAST_STOP_PLAYER
            val mStopIntent = PendingIntent.getBroadcast(this, 0, buttonStopIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            mRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_pause)
            mRemoteView.setOnClickPendingIntent(R.id.iv_play_pause, mStopIntent)
            mRemoteView.setViewVisibility(R.id.progressBar, View.INVISIBLE)
            mNotificationManager?.notify(NOTIFICATION_ID, mBuilder.build())
        }
        if (status == PAUSE) {
            val buttonPlayIntent = Intent()
            buttonPlayIntent.action = BROADCAST_START_PLAYER
            val mPlayIntent = PendingIntent.getBroadcast(this, 0, buttonPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            mRemoteView.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_play)
            mRemoteView.setOnClickPendingIntent(R.id.iv_play_pause, mPlayIntent)
            mNotificationManager?.notify(NOTIFICATION_ID, mBuilder.build())
        }
        // The relative image path is appended to a fixed host; the title is written only after the
        // image loads, so an empty image leaves the old title.
        if (image != null && image != "") {
            // The blocking image load runs on the IO scheduler, and the remote view is changed
            // only on the main thread.
            disposeBag.add(
                Single.fromCallable { loadImage("http://www.music-station.example$image") }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mRemoteView.setTextViewText(R.id.tv_song_title, title)
                        mRemoteView.setImageViewBitmap(R.id.iv_song_image, it)
                        mNotificationManager?.notify(NOTIFICATION_ID, mBuilder.build())
                    }, {
                        Timber.e(it)
                    })
            )
        }
    }

    /**
     * Picasso's get blocks the calling thread and throws on a failed load, which reaches the error
     * callback above and is logged.
     */
    @Throws(IOException::class)
    private fun loadImage(url: String?): Bitmap {
        if (url != null)
            return picasso(this).load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .get()
        else
            return Picasso.get().load(R.drawable.placeholder)
                .error(R.drawable.placeholder).get()
    }

    /**
     * Removes the notification and leaves the foreground state but does not stop the player.
     */
    fun deleteNotificationOnActivityDestroyed() {
        stopForeground(true)
        Timber.e("deleteNotificationOnActivityDestroyed LocalService")
    }

    inner class PlayerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.e("onReceive LocalService" + intent.action.toString())
            when (intent.action) {
                BROADCAST_START_PLAYER -> {
                    if (intent.hasExtra(VIEW_MODEL)) {
                        // An extra, when present, replaces the stored view model before starting.
                        viewModel = intent.extras?.get(VIEW_MODEL) as LiveViewModel
                    }
                    viewModel?.musicState?.accept(MusicState.STARTING)
                    // With a null prog the prepared callback updates only the button, not the
                    // title or image.
                    start(viewModel, null)
                }
                BROADCAST_STOP_PLAYER -> {
                    viewModel?.musicState?.accept(MusicState.IDLE)
                    stop(null)
                }
                // ACTION_HEADSET_PLUG is sent on both plug and unplug and is sticky. The last
                // value is delivered right after registration; only an unplug (state 0) stops.
                AudioManager.ACTION_AUDIO_BECOMING_NOISY,
                Intent.ACTION_HEADSET_PLUG -> if (intent.getIntExtra("state", 0) == 0) stop(null)
                // Phone state: pause during a call, resume once it is over
                else -> try {
                    when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
                        TelephonyManager.EXTRA_STATE_RINGING,
                        TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                            // The OR keeps the flag through ringing then off-hook: ringing while
                            // playing sets it and marks IDLE, so off-hook alone would clear it.
                            resumeAfterCall = resumeAfterCall || viewModel?.musicState?.value == MusicState.PLAYING
                            viewModel?.musicState?.accept(MusicState.IDLE)
                            // Pausing a player that does not play puts it in its error state.
                            if (player?.isPlaying == true) player?.pause()
                        }
                        // The call has ended: the radio that it stopped starts again, as with play.
                        TelephonyManager.EXTRA_STATE_IDLE -> if (resumeAfterCall) {
                            // Cleared before restarting so a repeated idle broadcast does not
                            // start the radio again.
                            resumeAfterCall = false
                            viewModel?.musicState?.accept(MusicState.STARTING)
                            start(viewModel, null)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }
}
