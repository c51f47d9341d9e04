/*
 * Holds one CompositeDisposable that subclasses add to; onCleared clears it, ending their
 * subscriptions.
 */
package fr.alvolix.alvolix.viewmodel

import android.arch.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    protected val disposeBag = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposeBag.clear()
    }
}
