/*
 * Paints one horizontal line below each attached row of a RecyclerView, as wide as the list inside
 * its left and right padding.
 */
package fr.alvolix.alvolix.view.adapter

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

/**
 * Draws the divider under every row but the last.
 */
class ItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With 3 attached rows, i takes 0 and 1, so the lines fall only between rows; 0 or 1 rows
        // draw nothing.
        for (i in 0 until parent.childCount - 1) {
            val top = parent.getChildAt(i).bottom
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
