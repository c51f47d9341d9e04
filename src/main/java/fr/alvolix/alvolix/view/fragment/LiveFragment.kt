/*
 * Runs the live stream screen: a play button, a progress spinner and the current programme's image
 * and title. It asks Kodein for a LiveViewModel with the host activity as argument. A click sets
 * musicState to IDLE or STARTING. The musicState subscription then redraws the button and spinner.
 * The first programme from the prog stream goes to setupTrack, and fetchProg runs once all three
 * subscriptions exist.
 */
package fr.alvolix.alvolix.view.fragment

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.jakewharton.rxbinding2.view.clicks

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.utils.RxLifecycleDelegate.FragmentEvent
import fr.alvolix.alvolix.utils.loadImage
import fr.alvolix.alvolix.view.base.BaseFragment
import fr.alvolix.alvolix.viewmodel.LiveViewModel
import fr.alvolix.alvolix.viewmodel.MusicState

import org.kodein.di.direct
import org.kodein.di.generic.instance

import timber.log.Timber

class LiveFragment : BaseFragment() {

    private lateinit var viewModel: LiveViewModel
    /**
     * Image path of the last programme drawn; setupTrack compares against it so a repeat emission
     * draws nothing.
     */
    private var previousImage = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_live, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // A new view shows the current track again.
        previousImage = ""

        viewModel = kodein.direct.instance<FragmentActivity, LiveViewModel>(arg = activity)

        // This subscription ends at DESTROY, while the two below end with the view.
        view.findViewById<ImageView>(R.id.play).clicks()
                .takeUntil(lifecycle(FragmentEvent.DESTROY))
                .subscribe({
                    // Only PLAYING counts as playing here; a press during IDLE or STARTING shows
                    // the spinner and sends STARTING again.
                    if (viewModel.musicState.value == MusicState.PLAYING) {
                        viewModel.musicState.accept(MusicState.IDLE)
                    } else {
                        this@LiveFragment.view!!.findViewById<ProgressBar>(R.id.pbLive).visibility = View.VISIBLE
                        viewModel.musicState.accept(MusicState.STARTING)
                    }
                }, { Timber.e(it) })

        // Only the first programme is shown; an empty list leaves the image and title as they
        // were.
        viewModel.prog.takeUntil(lifecycle(FragmentEvent.DESTROY_VIEW))
                .subscribe({ it.firstOrNull()?.let { prog -> this.setupTrack(prog) } }, { Timber.e(it) })

        viewModel.musicState.takeUntil(lifecycle(FragmentEvent.DESTROY_VIEW))
                .subscribe({ onStateChange(it) }, { Timber.e(it) })

        viewModel.fetchProg()

    }

    /**
     * STARTING only shows the spinner and keeps the current icon, so the icon changes only on IDLE
     * or PLAYING.
     */
    private fun onStateChange(state: MusicState) {
        when (state) {
            MusicState.IDLE -> {
                view!!.findViewById<ProgressBar>(R.id.pbLive)?.visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.play)?.setImageResource(R.drawable.ic_play)
            }

            MusicState.PLAYING -> {
                view!!.findViewById<ProgressBar>(R.id.pbLive)?.visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.play)?.setImageResource(R.drawable.ic_pause)
            }

            MusicState.STARTING -> {
                view!!.findViewById<ProgressBar>(R.id.pbLive)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupTrack(prog: Prog) {
        // Example: emissions with images "a", "a", "b" draw twice. The title is set inside this
        // check, so a new title with the same image path is not shown.
        if (previousImage != prog.image) {
            view!!.findViewById<ImageView>(R.id.imLive)
                    ?.loadImage("http://www.stream-site.example" + prog.image)

            view!!.findViewById<TextView>(R.id.currentTracks)?.text = prog.title
            previousImage = prog.image!!
        }
    }

    companion object {
        fun newInstance() = LiveFragment()
    }
}
