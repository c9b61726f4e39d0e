/*
 * Returns the first visible item's position, how far it sits past the left edge, and an overall
 * scroll that treats every item as equally wide.
 */
package com.prinono.studio.editor

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

fun RecyclerView.getStickerClipFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    return computeFirstVisibleItemInfo()
}

private fun RecyclerView.computeFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    val layoutManager = layoutManager as LinearLayoutManager

    val position = layoutManager.findFirstVisibleItemPosition()


    // If no view exists for that position, zeros stand in for both offsets.
    layoutManager.findViewByPosition(position)?.let {


        val itemWidth = it.width
        val offset = -it.left
        // Width 120, position 5, left -30: offset 30, scrollX 630.
        val scrollX = itemWidth * position - it.left


        return Triple(position, offset, scrollX)

    } ?: return Triple(position, 0, 0)
}
