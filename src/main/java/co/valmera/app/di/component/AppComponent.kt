/*
 * Application-wide Dagger graph built from AppModule and ViewModelBindsModule. Its @Singleton
 * scope keeps one ApiService for the app's life, and it hands out the data manager, the ViewModel
 * factory and the screen subcomponents.
 */
package co.valmera.app.di.component

import androidx.lifecycle.ViewModelProvider
import app.di.binds.ViewModelBindsModule
import co.valmera.app.data.DataManager
import co.valmera.app.di.module.AppModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, ViewModelBindsModule::class])
interface AppComponent {

    fun dataManager(): DataManager

    fun viewModelFactory(): ViewModelProvider.Factory

    fun activityComponent(): ActivityComponent
}
