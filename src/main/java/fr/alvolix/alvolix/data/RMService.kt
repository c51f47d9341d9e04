/*
 * Retrofit endpoints emitting RxJava Observables; the response types carry Simple XML annotations,
 * so bodies are parsed as XML.
 */
package fr.alvolix.alvolix.data

import fr.alvolix.alvolix.data.response.ActuResponse
import fr.alvolix.alvolix.data.response.ProgResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface RMService {
	/* Actu */
	@GET("/category/news-express/feed")
	fun getItem(): Observable<ActuResponse>

	/* Song */
	@GET("/timeline/songs.xml")
	fun getSong(): Observable<ProgResponse>
}
