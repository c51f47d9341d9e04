/*
 * Tells DiffUtil that two Actu items are the same entry when their links match exactly, and
 * unchanged when their titles match; two nulls compare equal.
 */
package fr.alvolix.alvolix.view.adapter

import android.support.v7.util.DiffUtil

import fr.alvolix.alvolix.model.Actu

class DiffActuCallback : DiffUtil.ItemCallback<Actu?>() {
    override fun areItemsTheSame(oldItem: Actu?, newItem: Actu?): Boolean {
        return oldItem?.link.equals(newItem?.link, false)
    }

    override fun areContentsTheSame(oldItem: Actu?, newItem: Actu?): Boolean {
        return oldItem?.title.equals(newItem?.title, false)
    }

}
