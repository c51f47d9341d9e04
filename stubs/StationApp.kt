/*
 * The project's App with its two https base URLs re-bound to the station stand-in; every other
 * binding is App's own, copied whole so that the services are built on the stand-in's URLs.
 */
package fr.alvolix.alvolix.stubs

import fr.alvolix.alvolix.App

import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.generic.with

class StationApp : App() {
    override val kodein = Kodein.lazy {
        extend(super.kodein, allowOverride = true, copy = Copy.All)
        constant("baseUrl", overrides = true) with Station.url("/client/app/")
        constant("api_url_actu", overrides = true) with Station.url("/")
    }
}
