/*
 * Fragment version of BaseActivity. Its lifecycle(event) stream is fed DESTROY_VIEW, DESTROY and
 * DETACH in the order Android calls them, and each event is sent before the superclass call.
 */
package fr.alvolix.alvolix.view.base

import android.support.v4.app.Fragment

import fr.alvolix.alvolix.utils.RxLifecycleDelegate
import fr.alvolix.alvolix.utils.RxLifecycleDelegate.FragmentEvent

import org.kodein.di.KodeinAware
import org.kodein.di.android.support.closestKodein

abstract class BaseFragment : Fragment(), KodeinAware {

    override val kodein by closestKodein()

    private val rxLifecycle = RxLifecycleDelegate()

    fun <T : Any> lifecycle(event: T) = rxLifecycle.lifecycle(event)

    override fun onDestroyView() {
        // Subscriptions that touch views should end on DESTROY_VIEW, because the fragment can
        // outlive its views.
        rxLifecycle.onEvent(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDestroy() {
        rxLifecycle.onEvent(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        rxLifecycle.onEvent(FragmentEvent.DETACH)
        super.onDetach()
    }
}
