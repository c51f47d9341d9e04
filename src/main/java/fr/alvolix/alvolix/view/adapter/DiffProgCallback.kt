/*
 * Identifies a Prog by its start value and treats it as unchanged while its title is equal; both
 * comparisons are case-sensitive, as ignoreCase is false.
 */
package fr.alvolix.alvolix.view.adapter

import android.support.v7.util.DiffUtil

import fr.alvolix.alvolix.model.Prog

class DiffProgCallback : DiffUtil.ItemCallback<Prog>() {
    override fun areItemsTheSame(oldItem: Prog, newItem: Prog): Boolean {
        return oldItem.start.equals(newItem.start, false)
    }

    override fun areContentsTheSame(oldItem: Prog, newItem: Prog): Boolean {
        return oldItem.title.equals(newItem.title, false)
    }

}
