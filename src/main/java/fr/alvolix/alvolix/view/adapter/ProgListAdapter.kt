/*
 * Shows programme entries in a RecyclerView. ListAdapter diffs each submitted list through
 * DiffProgCallback and calls onBindViewHolder only for rows that need it. Each row inflates
 * item_prog, and bind fills in its start hour, title and cover.
 */
package fr.alvolix.alvolix.view.adapter

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Prog
import fr.alvolix.alvolix.utils.loadImage
import fr.alvolix.alvolix.utils.parseDate

import kotlinx.android.synthetic.main.item_prog.view.*

class ProgListAdapter : ListAdapter<Prog, ProgListAdapter.ProgViewHolder>(DiffProgCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_prog, parent, false)
        return ProgViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgViewHolder, position: Int) {
        // getItem reads from the list most recently submitted to the adapter.
        holder.bind(getItem(position))
    }

    inner class ProgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Prog) {
            // Style 1 of parseDate gives only an hour, such as "20:05", as ExtensionsTest checks.
            itemView.hourProg.text = parseDate(item.start, 1)
            itemView.titleProg.text = item.title
            // Covers come from the same host as the Live tab's.
            itemView.imProg.loadImage("http://www.stream-site.example" + item.image)
        }
    }
}
