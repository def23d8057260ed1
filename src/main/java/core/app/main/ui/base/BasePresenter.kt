package core.app.main.ui.base

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ApiErrorException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Holds the attached view and the presenter's server calls, which end when the view detaches. */
open class BasePresenter<V>(private val dataManager: DataManager) : MvpPresenter<V> {

    protected var view: V? = null
    private val disposables = CompositeDisposable()

    override fun onAttach(view: V) {
        this.view = view
    }

    override fun onDetach() {
        disposables.clear()
        view = null
    }

    fun getDataManager(): DataManager = dataManager

    /** Runs the call off the main thread and hands its answer, or its server error message, to the view. */
    protected fun <T : Any> call(single: Single<T>, onError: (V, String?) -> Unit, onSuccess: (V, T) -> Unit) {
        disposables.add(
            single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> view?.let { onSuccess(it, result) } },
                    { e -> view?.let { onError(it, (e as? ApiErrorException)?.retrofitException?.errorMessage ?: e.message) } })
        )
    }
}
