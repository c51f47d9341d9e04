package fr.alvolix.alvolix.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Fed by the base classes' lifecycle callbacks; lifecycle(event) emits once when the screen
 * reaches that event, so it can end a subscription through takeUntil.
 */
class RxLifecycleDelegate {
    enum class ActivityEvent { DESTROY }
    enum class FragmentEvent { DESTROY_VIEW, DESTROY, DETACH }

    private val events = PublishSubject.create<Any>()

    fun onEvent(event: Any) = events.onNext(event)

    fun <T : Any> lifecycle(event: T): Observable<T> = events.filter { it == event }.map { event }.take(1)
}
