/*
 * Hosts three bottom-navigation tabs and connects the LiveViewModel to LocalService, which plays
 * the tracks. onCreate subscribes to the view model's music state and prog streams until the
 * activity is destroyed: state changes start or stop the service's player, and a new first prog
 * becomes the service's track. The service is started in onCreate, bound in onResume, and unbound
 * in onDestroy after it is asked to remove its notification. While no connection has arrived,
 * mService is null and calls to it do nothing, so onServiceConnected replays the last prog.
 */
package fr.alvolix.alvolix.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.service.LocalService
import fr.alvolix.alvolix.utils.RxLifecycleDelegate
import fr.alvolix.alvolix.view.base.BaseActivity
import fr.alvolix.alvolix.view.fragment.ActuFragment
import fr.alvolix.alvolix.view.fragment.AgendaFragment
import fr.alvolix.alvolix.view.fragment.LiveFragment
import fr.alvolix.alvolix.viewmodel.LiveViewModel
import fr.alvolix.alvolix.viewmodel.MusicState

import org.kodein.di.generic.instance

import timber.log.Timber

class HomeActivity : BaseActivity() {

    val viewModel: LiveViewModel by instance<FragmentActivity, LiveViewModel>(arg = this)

    /**
     * The first prog of the latest emitted list, kept so a connection made later can still set up
     * that track.
     */
    private var currentProg: Prog? = null

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as LocalService.LocalBinder
            mService = binder.getService()
            mBound = true
            // Runs on every new connection, so the service receives the view model again after a
            // rebind, and the track that came before the connection.
            mService!!.initMediaPlayerService(viewModel)
            currentProg?.let { setupTrack(it) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mBound = false
        }
    }

    private var mService: LocalService? = null
    /**
     * Set true as soon as bindService is requested, before the connection arrives, so onResume
     * binds at most once while a binding is pending or live; it is cleared on disconnect and in
     * onDestroy.
     */
    private var mBound = false

    override fun onResume() {
        super.onResume()
        if (!mBound) {
            bindService(Intent(this, LocalService::class.java), mConnection, Context.BIND_AUTO_CREATE)
            mBound = true
        }
    }

    override fun onDestroy() {
        if (mBound) {
            // Runs before unbinding, while mService can still be reached.
            this.mService?.deleteNotificationOnActivityDestroyed()
            unbindService(mConnection)
            mBound = false
        }
        super.onDestroy()
    }

    private fun onStateChange(state: MusicState) {
        // IDLE stops the player and STARTING starts it; any other state is ignored.
        when (state) {
            MusicState.IDLE -> stopPlayer(null)
            MusicState.STARTING -> startPlayer(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        viewModel.musicState.takeUntil(lifecycle(RxLifecycleDelegate.ActivityEvent.DESTROY)).subscribe(
            { state -> onStateChange(state) },
            { Timber.e(it) }
        )

        // Only the first entry of each list counts, and setupTrack runs only when that entry
        // differs (by equals) from the previous one, so repeated emissions of the same prog don't
        // reset the track.
        viewModel.prog
            .takeUntil(lifecycle(RxLifecycleDelegate.ActivityEvent.DESTROY))
            .subscribe(
                { list ->
                    if (currentProg != list[0]) {
                        currentProg = list[0]
                        setupTrack(list[0])
                    }
                },
                { Timber.e(it) }
            )

        // Tapping the prog image opens ProgActivity; the subscription ends on destroy.
        RxView.clicks(findViewById<ImageView>(R.id.prog))
            .map(VoidToUnit)
            .takeUntil(lifecycle(RxLifecycleDelegate.ActivityEvent.DESTROY))
            .subscribe(
                { ProgActivity.start(this) },
                { Timber.e(it) }
            )

        openFragment(LiveFragment.newInstance())
        findViewById<BottomNavigationView>(R.id.navigationView).setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        // API 26 and later use the foreground variant to start the service; older versions use a
        // plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(Intent(this, LocalService::class.java))
        else
            startService(Intent(this, LocalService::class.java))
    }

    /**
     * Each tab replaces the container's fragment, and the prog image shows only on the Live tab.
     * Returning true marks the item as selected; unknown ids return false and leave the selection
     * unchanged.
     */
    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigationLive -> {
                openFragment(LiveFragment.newInstance())
                findViewById<ImageView>(R.id.prog).visibility = View.VISIBLE
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigationActu -> {
                openFragment(ActuFragment.newInstance())
                findViewById<ImageView>(R.id.prog).visibility = View.GONE
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigationAgenda -> {
                openFragment(AgendaFragment.newInstance())
                findViewById<ImageView>(R.id.prog).visibility = View.GONE
                return@OnNavigationItemSelectedListener true
            }
        }
        return@OnNavigationItemSelectedListener false
    }

    fun setupTrack(prog: Prog) {
        // Does nothing while the service is not connected; the connection callback then sets up
        // currentProg.
        mService?.setupTrack(prog, "")
    }

    private fun stopPlayer(prog: Prog?) {
        mService?.stop(prog)
    }

    private fun startPlayer(prog: Prog?) {
        mService?.start(viewModel, prog)
    }

    private fun openFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // replace keeps only one tab fragment in the container at a time.
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    companion object {
        fun start(fromActivity: AppCompatActivity) {
            fromActivity.startActivity(Intent(fromActivity, HomeActivity::class.java))
        }
    }
}
