/*
 * Shows a list of Prog entries fetched through ProgViewModel, with a progress bar and an error
 * snackbar driven by the load state. onCreate sets up the RecyclerView, then subscribes to the
 * view model's state and list streams, each cut off when the lifecycle emits DESTROY, and only
 * then asks the view model to fetch. State events toggle pbProg's visibility, and each non-empty
 * list goes to ProgListAdapter, which diffs it against the rows already shown.
 */
package fr.alvolix.alvolix.view.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.jakewharton.rxbinding2.view.clicks

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.utils.RxLifecycleDelegate.ActivityEvent
import fr.alvolix.alvolix.view.adapter.ItemDecoration
import fr.alvolix.alvolix.view.adapter.ProgListAdapter
import fr.alvolix.alvolix.view.base.BaseActivity
import fr.alvolix.alvolix.viewmodel.ProgViewModel

import kotlinx.android.synthetic.main.activity_prog.*

import org.kodein.di.generic.instance

import timber.log.Timber

class ProgActivity : BaseActivity() {
    companion object {
        /**
         * Launches this screen from any AppCompatActivity with a plain explicit intent and no
         * extras.
         */
        fun start(fromActivity: AppCompatActivity) {
            val intent = Intent(fromActivity, ProgActivity::class.java)
            fromActivity.startActivity(intent)
        }
    }

    // The view model is provided with this activity as its factory argument
    private val progViewModel by instance<ProgActivity, ProgViewModel>(arg = this)
    private val adapter = ProgListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prog)

        rvProg.adapter = adapter
        rvProg.layoutManager = LinearLayoutManager(this)
        // The !! throws if the item_decoration drawable cannot be resolved, failing onCreate.
        rvProg.addItemDecoration(ItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_decoration)!!))

        // Each click finishes the activity; the subscription ends once the lifecycle emits
        // DESTROY.
        back.clicks().takeUntil(lifecycle<ActivityEvent>(ActivityEvent.DESTROY)).subscribe({ finish() }, Timber::e)

        progViewModel.loadProgState
                .takeUntil(lifecycle<ActivityEvent>(ActivityEvent.DESTROY))
                .subscribe({ this.onLoadProgState(it) }, Timber::e)

        progViewModel.prog
                .takeUntil(lifecycle<ActivityEvent>(ActivityEvent.DESTROY))
                .subscribe({ setupListProg(it) }, Timber::e)

        // Called last so both observers are already subscribed when the fetch begins emitting.
        progViewModel.fetchProg()
    }

    private fun setupListProg(listProg: List<Prog>) {
        // An empty list is ignored, so the rows already shown stay on screen instead of being
        // cleared.
        if (listProg.isNotEmpty()) adapter.submitList(listProg)
    }

    private fun onLoadProgState(netStatus: NetworkEvent) {
        when {
            netStatus == NetworkEvent.None -> onProgNone()
            netStatus == NetworkEvent.InProgress -> onProgProgress()
            netStatus == NetworkEvent.Success -> onProgSuccess()
            // Error is matched with is, so any Error instance matches whatever it carries; a value
            // matching no branch falls through without effect.
            netStatus is NetworkEvent.Error -> onProgError()
        }
    }

    private fun onProgNone() {
        pbProg.visibility = View.GONE
    }

    private fun onProgProgress() {
        pbProg.visibility = View.VISIBLE
    }

    private fun onProgError() {
        pbProg.visibility = View.GONE
        Snackbar.make(clRootProg, R.string.error, Snackbar.LENGTH_SHORT).show()
    }

    private fun onProgSuccess() {
        pbProg.visibility = View.GONE
    }

}
