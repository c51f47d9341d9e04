/*
 * Polls the song service on a timer and keeps the latest ten entries in a subject that replays its
 * latest value. One shared status stream is built per repository.
 */
package fr.alvolix.alvolix.repository

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.data.RMService
import fr.alvolix.alvolix.model.Prog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class ProgRepository(private val service: RMService) {

    val progList = BehaviorSubject.create<List<Prog>>()
    val time: TimeUnit = TimeUnit.SECONDS

    // Polls the playlist every 20 seconds and keeps the 10 latest entries
    val obs: Observable<NetworkEvent> =
            Observable.interval(0,20,time)
                .flatMap{service.getSong()}
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{it.list ?: emptyList()}
                .doOnNext {
                    // For 15 entries, reversing and then taking 10 keeps entries 15 down to 6.
                    if(it.isNotEmpty()) {
                        progList.onNext(it.reversed().take(10))
                    }
                }
                .timeInterval(time)
                .map<NetworkEvent> { NetworkEvent.Success }
                .onErrorReturn(NetworkEvent::Error)
                .startWith(NetworkEvent.InProgress)
                .distinctUntilChanged()
                .share()

    /**
     * Every caller gets the same stream, so all callers share one polling loop.
     */
    fun fetchProg(): Observable<NetworkEvent> = obs


}
