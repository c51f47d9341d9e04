/*
 * Exposes ActuRepository's news list and the state of the last fetch. Factory lets
 * ViewModelProvider build it with the repository. fetchNews pushes each NetworkEvent from the
 * repository's fetch into loadNewsState and keeps the subscription in disposeBag, so onCleared
 * ends it.
 */
package fr.alvolix.alvolix.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Actu
import fr.alvolix.alvolix.repository.ActuRepository

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

class ActuViewModel(private val actuRepository: ActuRepository) : BaseViewModel() {

    class Factory(private val actuRepository: ActuRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ActuViewModel(
                    actuRepository
            ) as T
        }
    }

    /**
     * Starts at None, so a view subscribing before any fetch still gets a value at once.
     */
    val loadNewsState: BehaviorSubject<NetworkEvent> =
            BehaviorSubject.createDefault(NetworkEvent.None)

    /**
     * The getter returns the repository's own subject, so emissions come straight from the
     * repository.
     */
    val news: BehaviorSubject<List<Actu>>
        get() = actuRepository.newsList

    fun fetchNews() {
        actuRepository.fetchActu()
                .subscribe({ loadNewsState.onNext(it) }, { Timber.e(it) })
                    .addTo(disposeBag)

    }
}
