/*
 * Binds each view-model's Factory and the view-model itself in a Kodein module, with every Factory
 * wrapping a repository resolved from the same container. View-model bindings are Kodein factories
 * that take the owning activity or fragment and go through the architecture ViewModelProvider, so
 * a given owner gets back its stored instance. The repository types must be bound in whichever
 * container imports this module.
 */
package fr.alvolix.alvolix.injection

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import fr.alvolix.alvolix.repository.ActuRepository
import fr.alvolix.alvolix.repository.AgendaRepository
import fr.alvolix.alvolix.repository.ProgRepository
import fr.alvolix.alvolix.view.activity.ProgActivity
import fr.alvolix.alvolix.view.fragment.ActuFragment
import fr.alvolix.alvolix.view.fragment.AgendaFragment
import fr.alvolix.alvolix.viewmodel.ActuViewModel
import fr.alvolix.alvolix.viewmodel.AgendaViewModel
import fr.alvolix.alvolix.viewmodel.LiveViewModel
import fr.alvolix.alvolix.viewmodel.ProgViewModel
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

val viewModelModule = Kodein.Module {

    // ProgViewModel
    bind<ProgViewModel.Factory>() with provider {
        // A provider builds a new Factory on every resolution; the repository it receives depends
        // on how ProgRepository is bound.
        ProgViewModel.Factory(instance<ProgRepository>())
    }

    // ProgViewModel
    bind<ProgViewModel>() with factory { activity: ProgActivity ->
        ViewModelProviders.of(activity, instance<ProgViewModel.Factory>()).get(ProgViewModel::class.java)
    }

    // LiveViewModel
    bind<LiveViewModel.Factory>() with provider {
        // The LiveViewModel binding below builds a Factory directly instead of resolving this
        // binding.
        LiveViewModel.Factory(instance<ProgRepository>())
    }

    // LiveViewModel
    bind<LiveViewModel>() with factory { activity: FragmentActivity ->
        ViewModelProvider(activity, LiveViewModel.Factory(instance<ProgRepository>())).get(LiveViewModel::class.java)
    }

    // AgendaViewModel
    bind<AgendaViewModel.Factory>() with provider {
        // The AgendaViewModel binding takes an AgendaFragment argument, so its instance is scoped
        // to that fragment rather than its activity.
        AgendaViewModel.Factory(instance<AgendaRepository>())
    }

    // AgendaViewModel
    bind<AgendaViewModel>() with factory { fragment: AgendaFragment ->
        ViewModelProviders.of(fragment, instance<AgendaViewModel.Factory>()).get(AgendaViewModel::class.java)
    }

    // ActuViewModel
    bind<ActuViewModel.Factory>() with provider {
        ActuViewModel.Factory(instance<ActuRepository>())
    }

    // ActuViewModel
    bind<ActuViewModel>() with factory { fragment: ActuFragment ->
        ViewModelProviders.of(fragment, instance<ActuViewModel.Factory>()).get(ActuViewModel::class.java)
    }

}
