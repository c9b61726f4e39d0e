package com.prinono.studio.editor.ext

import android.content.Context
import android.preference.PreferenceManager
import com.filter.more.filter.FilterType
import com.prinono.studio.editor.R
import com.prinono.studio.editor.view.BottomDialogFragment

/**
 * The effects the FX panel offers, held down to play over the video: each option is named by its
 * FilterType, which the player and the export build the effect from.
 */
fun configOptions(): List<BottomDialogFragment.Option> = listOf(
    FilterType.ARTIFACT, FilterType.BADTV3, FilterType.CIRCLES1, FilterType.COLORIZE, FilterType.HOTLINE,
    FilterType.LEGO, FilterType.MONEY, FilterType.NEURALNET, FilterType.PIXEL, FilterType.PLAZA,
    FilterType.PSYCHEDILC, FilterType.SNOWY, FilterType.SNOWY2, FilterType.SNOWY4
).mapIndexed { index, type -> BottomDialogFragment.Option(R.drawable.editor_effect_option, type.name, index in 1..6) }

/** The art effects of the art panel, named by their FilterType like the FX. */
fun getBeautyOptions(): List<BottomDialogFragment.Option> = listOf(
    FilterType.SOBEL, FilterType.RGB_GRADIENT, FilterType.SKETCH
).mapIndexed { index, type -> BottomDialogFragment.Option(R.drawable.editor_effect_option, type.name, index in 1..2) }

/** The colour table (an asset) of the colour filter called name. */
fun filterPathOf(name: String): String = "filter/lut/" + name.lowercase() + ".png"

/** Keeps the option picked in a panel (key) for the next time it opens. */
fun Context.saveSelection(key: String, index: Int) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, index).apply()
}
