/*
 * Maps the start, title and image attributes of one XML event element through Simple XML.
 */
package fr.alvolix.alvolix.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * The attributes are required by default, so a missing one fails the parse; strict = false ignores
 * any others.
 */
@Root(name = "event", strict = false)
data class Prog (
        @field:Attribute(name = "start") @param:Attribute(name = "start")
        var start: String? = null,
        @field:Attribute(name = "title") @param:Attribute(name = "title")
        var title: String? = null,
        @field:Attribute(name = "image") @param:Attribute(name = "image")
        var image: String? = null
)
