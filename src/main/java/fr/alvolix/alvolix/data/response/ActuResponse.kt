/*
 * Root of an rss document; strict = false skips unknown elements, and a missing channel stays
 * null.
 */
package fr.alvolix.alvolix.data.response

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "rss", strict = false)
data class ActuResponse(
	@param:Element(name = "channel", required = false) @field:Element(name = "channel", required = false) var channel: Channel? = null
)
