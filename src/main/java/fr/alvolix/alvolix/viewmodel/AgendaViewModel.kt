/*
 * Exposes AgendaRepository's agenda list and the state of the last fetch. Factory lets
 * ViewModelProvider build it with the repository. fetchAgenda pushes each NetworkEvent from the
 * repository's fetch into loadAgendaState and keeps the subscription in disposeBag, so onCleared
 * ends it.
 */
package fr.alvolix.alvolix.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.model.Agenda
import fr.alvolix.alvolix.repository.AgendaRepository

import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

class AgendaViewModel(private val agendaRepository: AgendaRepository) : BaseViewModel() {

    class Factory(private val agendaRepository: AgendaRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AgendaViewModel(
                agendaRepository
            ) as T
        }
    }

    /**
     * Starts at None, so a view subscribing before any fetch still gets a value at once.
     */
    val loadAgendaState: BehaviorSubject<NetworkEvent> =
        BehaviorSubject.createDefault(NetworkEvent.None)

    /**
     * The getter returns the repository's own subject, so emissions come straight from the
     * repository.
     */
    val agenda: BehaviorSubject<List<Agenda>>
        get() = agendaRepository.listAgenda

    fun fetchAgenda() {
        agendaRepository.fetchAgenda()
            .subscribe({ loadAgendaState.onNext(it) }, { Timber.e(it) })
            .addTo(disposeBag)
    }
}
