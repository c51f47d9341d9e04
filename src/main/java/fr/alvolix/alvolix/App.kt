package fr.alvolix.alvolix

import android.app.Application

import fr.alvolix.alvolix.injection.networkModule
import fr.alvolix.alvolix.injection.repositoryModule
import fr.alvolix.alvolix.injection.viewModelModule

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidModule

/**
 * The one container of the app: androidModule binds this Application, which networkModule's
 * ConnectivityManager needs; networkModule's own ConnectivityManager silently replaces androidModule's.
 */
open class App : Application(), KodeinAware {
    override val kodein = Kodein.lazy {
        import(androidModule(this@App))
        import(networkModule, allowOverride = true)
        import(repositoryModule)
        import(viewModelModule)
    }
}
