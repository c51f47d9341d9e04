/*
 * Shows Agenda entries in item_calendar rows, putting the artist in the title view and the agenda
 * text in the date view; DiffAgendaCallback decides which rows change between submitted lists.
 * Rows have no click handling.
 */
package fr.alvolix.alvolix.view.adapter

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Agenda

import kotlinx.android.synthetic.main.item_calendar.view.*

class AgendaListAdapter : ListAdapter<Agenda, AgendaListAdapter.AgendaViewHolder>(DiffAgendaCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgendaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar, parent, false)
        return AgendaViewHolder(view)
    }

    override fun onBindViewHolder(holder: AgendaViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // Public wrapper over the protected getItem for reading the item at a position of the current
    // list.
    fun getItemAtPosition(position: Int): Agenda = getItem(position)

    inner class AgendaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var item: Agenda

        fun bind(item: Agenda) {
            this.item = item
            loadTexts(item)
        }

        private fun loadTexts(item: Agenda) {
            itemView.title.text = item.artist
            // The agenda string is shown as it is, with no date parsing.
            itemView.date.text = item.agenda
        }
    }
}
