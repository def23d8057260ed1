package co.valmera.app.ui.base

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** A server call's state for the screens: LOADING, then SUCCESS with data or ERROR (data may say what failed). */
class ApiResource<T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {

    companion object {
        fun <T> loading(): ApiResource<T> = ApiResource(ResourceStatus.LOADING, null, null)

        fun <T> success(data: T?): ApiResource<T> = ApiResource(ResourceStatus.SUCCESS, data, null)

        fun <T> error(error: Throwable, data: T? = null): ApiResource<T> = ApiResource(ResourceStatus.ERROR, data, error)

        /** Runs the call off the main thread and reports LOADING, then SUCCESS or ERROR on it. */
        fun <T> load(call: Single<T>, errorData: T? = null, report: (ApiResource<T>) -> Unit): Disposable {
            report(loading())
            return call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ report(success(it)) }, { report(error(it, errorData)) })
        }
    }
}
