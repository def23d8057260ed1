/*
 * Wraps a PublishSubject, so subscribers get only events sent after they subscribe and nothing is
 * replayed.
 */
package co.valmera.app.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app-wide event bus. */
class RxBus {

    private val subject = PublishSubject.create<Any>()

    fun send(event: Any) {
        subject.onNext(event)
    }

    fun toObservable(): Observable<Any> = subject
}
