/*
 * Gives the first visible item's position, its hidden width past the left edge, and a total scroll
 * that assumes all items share its width.
 */
package com.prinono.studio.editor

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

fun RecyclerView.getFxFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    return computeFirstVisibleItemInfo()
}

private fun RecyclerView.computeFirstVisibleItemInfo(): Triple<Int?, Int?, Int?> {

    // Throws ClassCastException unless the list uses a LinearLayoutManager.
    val layoutManager = layoutManager as LinearLayoutManager

    val position = layoutManager.findFirstVisibleItemPosition()


    layoutManager.findViewByPosition(position)?.let {


        val itemWidth = it.width
        val offset = -it.left
        // Width 200, position 2 and left -50 give offset 50 and scrollX 450.
        val scrollX = itemWidth * position - it.left


        return Triple(position, offset, scrollX)

    } ?: return Triple(position, 0, 0)
}
