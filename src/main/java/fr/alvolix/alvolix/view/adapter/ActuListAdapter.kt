/*
 * Binds Actu items into item_actu rows for a RecyclerView, with DiffActuCallback deciding which
 * rows change when a new list is submitted. Each holder keeps the item it last bound, fills in the
 * date and the HTML title and description, and reports row clicks to the ActuListAdapterCallback
 * passed to the adapter.
 */
package fr.alvolix.alvolix.view.adapter

import android.os.Build
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks

import fr.alvolix.alvolix.R
import fr.alvolix.alvolix.model.Actu
import fr.alvolix.alvolix.utils.parseDate

import kotlinx.android.synthetic.main.item_actu.view.*

class ActuListAdapter(val actuListAdapterCallback: ActuListAdapterCallback) : ListAdapter<Actu, ActuListAdapter.ActuViewHolder>(DiffActuCallback()) {
    interface ActuListAdapterCallback {
        fun onItemClick(actu: Actu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_actu, parent, false)
        return ActuViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActuViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // Public wrapper over the protected getItem, so callers outside the adapter can read the item
    // at a position of the current list.
    fun getItemAtPosition(position: Int): Actu = getItem(position)

    inner class ActuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Set on each bind; onItemClick reads it at click time, so a click reports the item last
        // bound to this row.
        private lateinit var item: Actu

        fun bind(item: Actu) {
            this.item = item
            loadTexts(item)
            loadActions()
        }

        fun onItemClick() {
            actuListAdapterCallback.onItemClick(item)
        }

        private fun loadActions() {
            // The click subscription ends when the row view detaches from its window.
            itemView.clicks().takeUntil(RxView.detaches(itemView)).subscribe {onItemClick()}
        }

        private fun loadTexts(item: Actu) {
            itemView.dateActu.text = parseDate(item.date, 2)
            // The two-argument fromHtml exists from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemView.titleActu.text = Html.fromHtml(item.title, 0)
                itemView.fewline.text = Html.fromHtml(item.description, 0)
            } else {
                itemView.titleActu.text = Html.fromHtml(item.title)
                itemView.fewline.text = Html.fromHtml(item.description)
            }
        }
    }
}
