/*
 * Kodein module registering the three repositories as singletons, each created on first retrieval
 * and then shared.
 */
package fr.alvolix.alvolix.injection

import fr.alvolix.alvolix.repository.ActuRepository
import fr.alvolix.alvolix.repository.AgendaRepository
import fr.alvolix.alvolix.repository.ProgRepository
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val repositoryModule = Kodein.Module {
	// instance() resolves the constructor argument by its inferred type; a matching binding must
	// exist in the container.
	bind<AgendaRepository>() with singleton {
		AgendaRepository(instance())
	}
	bind<ActuRepository>() with singleton {
		ActuRepository(instance())
	}
	bind<ProgRepository>() with singleton {
		ProgRepository(instance())
	}
}
