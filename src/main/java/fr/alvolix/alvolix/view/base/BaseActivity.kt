/*
 * Gives activities the closest Kodein container and a lifecycle(event) stream. The stream emits
 * ActivityEvent.DESTROY once, when onDestroy starts, so subscriptions can end through takeUntil.
 */
package fr.alvolix.alvolix.view.base

import android.support.v7.app.AppCompatActivity

import fr.alvolix.alvolix.utils.RxLifecycleDelegate
import fr.alvolix.alvolix.utils.RxLifecycleDelegate.ActivityEvent

import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

abstract class BaseActivity : AppCompatActivity(), KodeinAware {

    override val kodein by closestKodein()

    private val rxLifecycle = RxLifecycleDelegate()

    fun <T : Any> lifecycle(event: T) = rxLifecycle.lifecycle(event)

    override fun onDestroy() {
        // The event is sent before super.onDestroy, so subscribers end while the activity is still
        // whole.
        rxLifecycle.onEvent(ActivityEvent.DESTROY)
        super.onDestroy()
    }
}
