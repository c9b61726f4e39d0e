/*
 * Computes the first visible item's position, its offset past the left edge, and a total scroll
 * assuming uniform item widths.
 */
package com.prinono.studio.editor

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

fun RecyclerView.getStickerTextClipFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    return computeFirstVisibleItemInfo()
}

private fun RecyclerView.computeFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    val layoutManager = layoutManager as LinearLayoutManager

    val position = layoutManager.findFirstVisibleItemPosition()


    // Without a view at that position, both offsets come back as zero.
    layoutManager.findViewByPosition(position)?.let {


        val itemWidth = it.width
        val offset = -it.left
        // Width 80, position 0, left -20: offset 20, scrollX 20.
        val scrollX = itemWidth * position - it.left


        return Triple(position, offset, scrollX)

    } ?: return Triple(position, 0, 0)
}
