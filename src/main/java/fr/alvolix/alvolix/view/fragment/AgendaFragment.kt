/*
 * Shows agenda entries from AgendaViewModel in a RecyclerView, with a progress bar and an error
 * snackbar driven by the load state. Unlike the news screen, the fetch starts in onViewCreated, so
 * every newly created view triggers another fetch. The fetch is requested before the two
 * subscriptions are made. Both subscriptions end when the view is destroyed. Empty lists leave the
 * adapter unchanged.
 */
package fr.alvolix.alvolix.view.fragment

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Agenda
import fr.alvolix.alvolix.utils.RxLifecycleDelegate
import fr.alvolix.alvolix.view.adapter.AgendaListAdapter
import fr.alvolix.alvolix.view.adapter.ItemDecoration
import fr.alvolix.alvolix.view.base.BaseFragment
import fr.alvolix.alvolix.viewmodel.AgendaViewModel

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_agenda.view.*

import org.kodein.di.generic.instance

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [AgendaFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AgendaFragment : BaseFragment() {
    /**
     * Resolved through Kodein with this fragment passed as the argument.
     */
    private val viewModel by instance<AgendaFragment, AgendaViewModel>(arg = this)
    /**
     * The adapter gets no callback, so tapping an agenda entry does nothing here.
     */
    private val adapter: AgendaListAdapter = AgendaListAdapter()

    companion object {
        fun newInstance() = AgendaFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_agenda, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup order: attach the list, request the agenda, then subscribe to the state and data
        // streams until DESTROY_VIEW.
        super.onViewCreated(view, savedInstanceState)
        // recycler view setup
        view.rvCalendar.adapter = adapter
        view.rvCalendar.layoutManager = LinearLayoutManager(activity)
        val divider = ContextCompat.getDrawable(context!!, R.drawable.item_decoration)
        view.rvCalendar.addItemDecoration(ItemDecoration(divider!!))
        // load agenda
        viewModel.fetchAgenda()
        // agenda state
        viewModel.loadAgendaState
            .takeUntil(lifecycle(RxLifecycleDelegate.FragmentEvent.DESTROY_VIEW))
            .subscribe(Consumer<NetworkEvent> { netStatus ->
                onLoadAgendaStateChange(netStatus)
            }, Consumer<Throwable> { t: Throwable ->
                Timber.e(t)
            })
        // agenda
        viewModel.agenda.takeUntil(lifecycle(RxLifecycleDelegate.FragmentEvent.DESTROY_VIEW))
            .subscribe(Consumer<List<Agenda>> { calendar ->
                setupCalendar(calendar)
            }, Consumer<Throwable> { t: Throwable ->
                Timber.e(t)
            })
    }

    private fun onLoadAgendaStateChange(netStatus: NetworkEvent) {
        // Only InProgress makes pbCalendar visible; None, Success and any Error instance hide it,
        // and Error also shows a snackbar.
        when (netStatus) {
            NetworkEvent.None -> onAgendaNone()
            NetworkEvent.InProgress -> onAgendaProgress()
            is NetworkEvent.Error -> onAgendaError()
            NetworkEvent.Success -> onAgendaSuccess()
        }
    }

    private fun onAgendaNone() {
        view.pbCalendar.visibility = View.GONE
    }

    private fun onAgendaProgress() {
        view.pbCalendar.visibility = View.VISIBLE
    }

    private fun onAgendaError() {
        view.pbCalendar.visibility = View.GONE
        // The short snackbar is attached to clRootCalendar, the root of this fragment's layout.
        Snackbar.make(
            view.clRootCalendar,
            R.string.error,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun onAgendaSuccess() {
        view.pbCalendar.visibility = View.GONE
    }

    /**
     * An empty result is ignored, so entries already shown stay in place rather than being
     * cleared.
     */
    private fun setupCalendar(calendar: List<Agenda>) {
        if (calendar.isNotEmpty()) {
            adapter.submitList(calendar)
        }
    }
}
