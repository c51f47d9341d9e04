/*
 * Holds the programme list of ProgRepository and the state of its fetches for a screen. fetchProg
 * subscribes to the repository's fetch, passes each NetworkEvent to loadProgState and logs errors.
 * The subscription goes into disposeBag.
 */
package fr.alvolix.alvolix.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.repository.ProgRepository

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

class ProgViewModel(private val progRepository: ProgRepository) : BaseViewModel() {

    class Factory(private val progRepository: ProgRepository) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a ProgViewModel is always built, so this factory must only be
         * asked for that class.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ProgViewModel(
                    progRepository
            ) as T
        }
    }

    /**
     * Starts at None, so subscribers get a value before any fetch.
     */
    val loadProgState: BehaviorSubject<NetworkEvent> =
            BehaviorSubject.createDefault(NetworkEvent.None)

    /**
     * Each read returns progRepository.progList, so subscribers see the repository's subject.
     */
    val prog: BehaviorSubject<List<Prog>>
        get() = progRepository.progList

    /**
     * Each call adds one more subscription. An error is only logged and leaves loadProgState at
     * its last value.
     */
    fun fetchProg() {
        progRepository.fetchProg()
                .subscribe({ loadProgState.onNext(it) }, { Timber.e(it) })
                .addTo(disposeBag)
    }
}
