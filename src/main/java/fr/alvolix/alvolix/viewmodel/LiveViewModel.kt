/*
 * Feeds the live screen with the programme list and a shared play state. Factory lets
 * ViewModelProvider build it with a ProgRepository. fetchProg starts a fetch whose results come
 * back through progList, not through its own subscriber.
 */
package fr.alvolix.alvolix.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import com.jakewharton.rxrelay2.BehaviorRelay

import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.repository.ProgRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class LiveViewModel(private val progRepository: ProgRepository) : BaseViewModel() {

    class Factory(private val progRepository: ProgRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LiveViewModel(
                    progRepository
            ) as T
        }
    }

    /**
     * Starts at IDLE so a new subscriber gets a state at once; a relay never completes or errors,
     * so subscribers end only by disposing.
     */
    val musicState: BehaviorRelay<MusicState> = BehaviorRelay.createDefault(MusicState.IDLE)

    /**
     * Each read builds a new chain: subscription work runs on the io scheduler and items arrive on
     * the main thread, where views can be touched.
     */
    val prog: Observable<List<Prog>>
        get() {
            return progRepository.progList
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * Errors from the fetch are only logged; the subscription sits in disposeBag until onCleared.
     */
    fun fetchProg() {
        progRepository.fetchProg()
                .subscribe({ /* Nothing to do */ }, { Timber.e(it) })
                    .addTo(disposeBag)
    }
}
