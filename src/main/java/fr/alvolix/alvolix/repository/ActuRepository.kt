/*
 * Fetches the news feed and pushes the parsed items into a subject that replays its latest value.
 * The returned stream reports the request as NetworkEvent values.
 */
package fr.alvolix.alvolix.repository

import fr.alvolix.alvolix.data.NetworkEvent
import fr.alvolix.alvolix.data.RMService
import fr.alvolix.alvolix.model.Actu
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class ActuRepository(private val service: RMService) {

    /**
     * Holds the latest non-empty list for new subscribers and keeps it when a fetch fails or
     * returns nothing.
     */
    val newsList = BehaviorSubject.create<List<Actu>>()

    /**
     * Emits InProgress first, then Success or Error; share lets several observers use one request.
     */
    fun fetchActu(): Observable<NetworkEvent> =
                service.getItem()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map{it.channel?.list ?: emptyList()}
                        .doOnNext {
                            // A missing channel or list becomes empty and is skipped, so the
                            // earlier news stays.
                            if (it.isNotEmpty()) {
                                newsList.onNext(it)
                            }
                        }
                        .map<NetworkEvent>{NetworkEvent.Success}
                        .onErrorReturn(NetworkEvent::Error)
                        .startWith(NetworkEvent.InProgress)
                        .share()

}
