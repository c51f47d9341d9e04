/*
 * Maps one XML item element to a data class through Simple XML; the pubDate element fills date.
 */
package fr.alvolix.alvolix.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * strict = false skips unknown elements, and each field is optional and nullable, so a missing
 * element leaves null instead of failing the parse.
 */
@Root(name = "item", strict = false)
data class Actu (
    @field:Element(name = "title", required = false) @param:Element(name = "title", required = false)
    var title: String? = null,
    @field:Element(name = "link", required = false) @param:Element(name = "link", required = false)
    var link: String? = null,
    @field:Element(name = "pubDate", required = false) @param:Element(name = "pubDate", required = false)
    var date: String? = null,
    @field:Element(name = "description", required = false) @param:Element(name = "description", required = false)
    var description: String? = null
)
