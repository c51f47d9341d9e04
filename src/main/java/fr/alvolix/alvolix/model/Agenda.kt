/*
 * Gson model of one agenda entry; the JSON key dates fills agenda.
 */
package fr.alvolix.alvolix.model

import com.google.gson.annotations.SerializedName

data class Agenda (
        @SerializedName("artist")
        var artist: String,
        @SerializedName("dates")
        var agenda: String
)
