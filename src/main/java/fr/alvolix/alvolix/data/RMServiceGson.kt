/*
 * Retrofit call for the agenda list; tag replaces the whole relative path and defaults to
 * agenda.php.
 */
package fr.alvolix.alvolix.data

import fr.alvolix.alvolix.model.Agenda
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface RMServiceGson {

	/* Agenda */
	@GET("{tag}")
	fun fetchCalendar(@Path("tag") tag: String = "agenda.php"): Observable<List<Agenda>>
}
