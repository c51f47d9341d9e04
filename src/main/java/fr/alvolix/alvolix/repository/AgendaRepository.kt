/*
 * Fetches the agenda through the Gson service and pushes each result into a subject that replays
 * its latest value. The stream reports InProgress, then Success or Error.
 */
package fr.alvolix.alvolix.repository

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.data.RMServiceGson
import fr.alvolix.alvolix.model.Agenda
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class AgendaRepository(private val service: RMServiceGson) {

    val listAgenda = BehaviorSubject.create<List<Agenda>>()

    fun fetchAgenda(): Observable<NetworkEvent> =
                service.fetchCalendar()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { listAgenda.onNext(it) }
                        .map<NetworkEvent>{ NetworkEvent.Success }
                        .onErrorReturn(NetworkEvent::Error)
                        .startWith(NetworkEvent.InProgress)
                        .share()

}
