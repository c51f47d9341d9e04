/*
 * Song timeline rooted at data; each event element directly under it becomes a Prog, and unknown
 * elements are ignored.
 */
package fr.alvolix.alvolix.data.response

import fr.alvolix.alvolix.model.Prog
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "data", strict = false)
data class ProgResponse(
	@param:ElementList(inline = true, name = "event", required = false) @field:ElementList(inline = true, name = "event", required = false) var list: List<Prog>? = null
)
