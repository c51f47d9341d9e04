/*
 * Wires the app's networking into Kodein: named URL constants, one logging interceptor, one shared
 * OkHttp client, Gson, XML and JSON converter factories and an RxJava2 call adapter. Two Retrofit
 * services are built from these; they share the client and call adapter but differ in base URL and
 * converter. The ConnectivityManager binding requires an Application instance to be bound in the
 * same container.
 */
package fr.alvolix.alvolix.injection

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import fr.alvolix.alvolix.data.RMService
import fr.alvolix.alvolix.data.RMServiceGson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import org.kodein.di.generic.with
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * allowSilentOverride lets these bindings replace earlier ones of the same type and tag without an
 * explicit override flag.
 */
val networkModule = Kodein.Module(allowSilentOverride = true) {

    constant("baseUrl") with "https://www.studio.example/client/app/"
    constant("api_url_actu") with "https://www.station.example"

    bind<Interceptor>("loggingInterceptor") with singleton {

        val logging = HttpLoggingInterceptor()
        // At NONE the interceptor logs nothing; raising it to BODY would log full requests and
        // responses through the shared client.
        logging.level = HttpLoggingInterceptor.Level.NONE
        logging
    }

    bind<OkHttpClient>() with singleton {
        OkHttpClient.Builder()
            .addInterceptor(instance("loggingInterceptor"))
            .build()
    }

    bind<Gson>() with singleton {
        GsonBuilder()
            .create()
    }


    bind<Converter.Factory>("xmlConverterFactory") with singleton {
        SimpleXmlConverterFactory.create()
    }

    bind<Converter.Factory>("gsonConverterFactory") with singleton {
        // instance() resolves the Gson singleton bound above, so both share one configuration.
        GsonConverterFactory.create(instance())
    }

    bind<CallAdapter.Factory>("rxJavaCallAdapterFactory") with singleton {
        RxJava2CallAdapterFactory.create()
    }

    // A new builder each time, so each service keeps only its own converter.
    bind<Retrofit.Builder>() with provider {
        Retrofit.Builder()
    }

    // Parses XML responses from the api_url_actu host.
    bind<RMService>() with singleton {
        instance<Retrofit.Builder>()
            .baseUrl(instance<String>("api_url_actu"))
            .client(instance())
            .addConverterFactory(instance("xmlConverterFactory"))
            .addCallAdapterFactory(instance("rxJavaCallAdapterFactory"))
            .build()
            .create(RMService::class.java)
    }

    // Parses JSON responses from the baseUrl host.
    bind<RMServiceGson>() with singleton {
        instance<Retrofit.Builder>()
            .baseUrl(instance<String>("baseUrl"))
            .client(instance())
            .addConverterFactory(instance("gsonConverterFactory"))
            .addCallAdapterFactory(instance("rxJavaCallAdapterFactory"))
            .build()
            .create(RMServiceGson::class.java)
    }

    // Bound as a provider, so the system service is looked up again on every retrieval.
    bind<ConnectivityManager>() with provider {
        instance<Application>()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}
