/*
 * Provides the application Context and one ApiService, built from OkHttp, Gson and
 * ApiErrorCallAdapterFactory. Because of @Singleton, provideApiService runs once and every caller
 * shares the same client.
 */
package co.valmera.app.di.module

import android.content.Context
import co.valmera.app.R
import co.valmera.app.data.DataManager
import co.valmera.app.data.network.ApiErrorCallAdapterFactory
import co.valmera.app.data.network.ApiService
import co.valmera.app.utils.AppConstants
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {

    @Provides
    fun provideContext(): Context = context

    /** The server's address is the server_url setting; each request carries the session's token. */
    @Provides
    @Singleton
    fun provideApiService(): ApiService {
        val prefs = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE)
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = prefs.getString(DataManager.PREF_KEY_ACCESS_TOKEN, null) ?: ""
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        // Retrofit throws IllegalArgumentException unless server_url ends with a slash, since the
        // endpoint paths are appended to it.
        return Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ApiErrorCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
    }
}
