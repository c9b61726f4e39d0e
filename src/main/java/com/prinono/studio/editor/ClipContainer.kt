/*
 * Reports the first visible item's adapter position, how far that item is scrolled past the left
 * edge, and a total horizontal scroll computed as if every item were equally wide.
 */
package com.prinono.studio.editor

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

fun RecyclerView.getClipFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    return computeFirstVisibleItemInfo()
}

private fun RecyclerView.computeFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    val layoutManager = layoutManager as LinearLayoutManager

    val position = layoutManager.findFirstVisibleItemPosition()


    // With no view at that position, both offsets are reported as zero.
    layoutManager.findViewByPosition(position)?.let {


        val itemWidth = it.width
        val offset = -it.left
        // Items 100 px wide, position 3, left -40: offset 40, scrollX 340.
        val scrollX = itemWidth * position - it.left


        return Triple(position, offset, scrollX)

    } ?: return Triple(position, 0, 0)
}
