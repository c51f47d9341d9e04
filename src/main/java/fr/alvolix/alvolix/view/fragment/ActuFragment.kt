/*
 * Shows news items from ActuViewModel in a RecyclerView and opens a tapped item's link. The fetch
 * starts in onCreate, so it runs once per fragment instance, not each time the view is rebuilt.
 * onViewCreated sets up the list and subscribes to two streams. The load-state stream drives the
 * progress bar and the error snackbar. The news stream feeds the adapter. Both subscriptions stop
 * when the view is destroyed.
 */
package fr.alvolix.alvolix.view.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Actu
import fr.alvolix.alvolix.utils.RxLifecycleDelegate
import fr.alvolix.alvolix.view.adapter.ActuListAdapter
import fr.alvolix.alvolix.view.adapter.ItemDecoration
import fr.alvolix.alvolix.view.base.BaseFragment
import fr.alvolix.alvolix.viewmodel.ActuViewModel

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_actu.view.*

import org.kodein.di.generic.instance

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [ActuFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ActuFragment : BaseFragment(),
    ActuListAdapter.ActuListAdapterCallback {
    /**
     * Resolved through Kodein with this fragment passed as the argument, and first used in
     * onCreate to start the fetch.
     */
    private val viewModel by instance<ActuFragment, ActuViewModel>(arg = this)
    /**
     * The fragment is passed in as the callback, which is how item taps reach onItemClick.
     */
    private val adapter = ActuListAdapter(this)

    companion object {
        fun newInstance() = ActuFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fetch news
        viewModel.fetchNews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_actu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both subscriptions below use takeUntil with DESTROY_VIEW, so they stop when this view
        // goes away and start again if a new view is created.
        super.onViewCreated(view, savedInstanceState)

        // setup recycler view
        view.rvActu.adapter = adapter
        view.rvActu.layoutManager = LinearLayoutManager(activity)
        val divider = ContextCompat.getDrawable(context!!, R.drawable.item_decoration)
        view.rvActu.addItemDecoration(ItemDecoration(divider!!))

        // load news state
        viewModel.loadNewsState
            .takeUntil(lifecycle(RxLifecycleDelegate.FragmentEvent.DESTROY_VIEW))
            .subscribe(Consumer<NetworkEvent> { netStatus ->
                onLoadNewsState(netStatus)
            }, Consumer<Throwable> { t: Throwable ->
                Timber.e(t)
            })

        // news
        viewModel.news.takeUntil(lifecycle(RxLifecycleDelegate.FragmentEvent.DESTROY_VIEW))
            .subscribe(Consumer<List<Actu>> { listNews ->
                setupListNews(listNews)
            }, Consumer<Throwable> { t: Throwable ->
                Timber.e(t)
            })
    }

    /**
     * An empty list is skipped, so the list keeps whatever it last showed instead of being
     * cleared.
     */
    private fun setupListNews(listNews: List<Actu>) {
        if (listNews.isNotEmpty()) {
            adapter.submitList(listNews)
        }
    }

    private fun onLoadNewsState(netStatus: NetworkEvent) {
        // Only InProgress shows the progress bar; every other state hides it, and Error also shows
        // a snackbar. Error is matched with is, so any Error instance takes that branch.
        when (netStatus) {
            NetworkEvent.None -> onNewsNone()
            NetworkEvent.InProgress -> onNewsProgress()
            is NetworkEvent.Error -> onNewsError()
            NetworkEvent.Success -> onNewsSuccess()
        }
    }

    private fun onNewsNone() {
        view.pbActu.visibility = View.GONE
    }

    private fun onNewsProgress() {
        view.pbActu.visibility = View.VISIBLE
    }

    private fun onNewsError() {
        view.pbActu.visibility = View.GONE
        // The short snackbar is attached to the fragment's root layout, clFragmentActu.
        Snackbar.make(view.clFragmentActu, R.string.error, Snackbar.LENGTH_SHORT)
            .show()
    }

    private fun onNewsSuccess() {
        view.pbActu.visibility = View.GONE
    }

    /**
     * An implicit ACTION_VIEW intent lets the system choose the app for the link; for example, an
     * http link usually opens in a browser.
     */
    override fun onItemClick(actu: Actu) {
        startActivity(Intent(Intent.ACTION_VIEW).also {
            it.data = Uri.parse(actu.link)
        })
    }
}
