package fr.alvolix.alvolix.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * strict = false lets each RSS item carry other elements; any of these four that is missing stays
 * null.
 */
@Root(name = "item", strict = false)
data class Actu (
    @field:Element(name = "title") @param:Element(name = "title")
    var title: String? = null,
    @field:Element(name = "link") @param:Element(name = "link")
    var link: String? = null,
    @field:Element(name = "pubDate") @param:Element(name = "pubDate")
    var date: String? = null,
    @field:Element(name = "description") @param:Element(name = "description")
    var description: String? = null
)
