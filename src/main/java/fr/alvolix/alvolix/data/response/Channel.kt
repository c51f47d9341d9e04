/*
 * Collects each item element directly under channel as an Actu; inline means no wrapper element,
 * and no items leaves list null.
 */
package fr.alvolix.alvolix.data.response

import fr.alvolix.alvolix.model.Actu
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "channel", strict = false)
data class Channel(
	@param:ElementList(inline = true, name = "item", required = false) @field:ElementList(inline = true, name = "item", required = false) var list: List<Actu>? = null
)
