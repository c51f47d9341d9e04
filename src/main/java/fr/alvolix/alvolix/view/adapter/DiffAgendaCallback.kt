/*
 * Treats two Agenda entries as the same when their artist strings match case-sensitively, and as
 * unchanged when their agenda strings match; nulls on both sides compare equal.
 */
package fr.alvolix.alvolix.view.adapter

import android.support.v7.util.DiffUtil

import fr.alvolix.alvolix.model.Agenda

class DiffAgendaCallback : DiffUtil.ItemCallback<Agenda?>() {
    override fun areItemsTheSame(oldItem: Agenda?, newItem: Agenda?): Boolean {
        return oldItem?.artist.equals(newItem?.artist,false)
    }

    override fun areContentsTheSame(oldItem: Agenda?, newItem: Agenda?): Boolean {
        return oldItem?.agenda.equals(newItem?.agenda, false)
    }

}
