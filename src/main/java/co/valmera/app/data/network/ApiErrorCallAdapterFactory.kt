/*
 * Lets RxJava 2's own adapter build each call's reactive type, then turns an HTTP failure into
 * ApiErrorException, but only for a Single. When RxJava has no adapter, get() returns null so
 * Retrofit can try its other factories. Observable, Completable and other types pass through
 * unchanged, so their errors stay raw.
 */
package co.valmera.app.data.network

import co.valmera.app.ui.base.ApiErrorException
import co.valmera.app.ui.base.RetrofitException
import com.google.gson.JsonParser
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/** Wraps RxJava 2's adapter so that an HTTP error reaches the app as ApiErrorException. */
class ApiErrorCallAdapterFactory : CallAdapter.Factory() {

    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any {
                val adapted = adapter.adapt(call)
                return if (adapted is Single<*>) adapted.onErrorResumeNext { e: Throwable -> Single.error(toApiError(e)) } else adapted
            }
        }
    }

    private fun toApiError(e: Throwable): Throwable {
        if (e !is HttpException) return e
        val message = try {
            // The errorMessage field is tried before message. An unreadable or non-object body, or
            // a non-string value, lands in the catch and yields null.
            val body = JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject
            (body.get("errorMessage") ?: body.get("message"))?.asString
        } catch (ignored: Exception) {
            null
        }
        // Without a message from the body, the HTTP reason phrase is used. For example, a 404
        // gives code 404 and its status text.
        return ApiErrorException(RetrofitException(e.code(), message ?: e.message()))
    }
}
