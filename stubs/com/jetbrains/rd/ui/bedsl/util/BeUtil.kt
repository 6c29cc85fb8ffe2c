// Stand-in for the Be UI DSL's helpers: descaling turns screen pixels at the UI scale (the "sun.java2d.uiScale"
// system property, 1 when unset) into the unscaled pixels the models use.
package com.jetbrains.rd.ui.bedsl.util

import kotlin.math.roundToInt

class BeUtil private constructor() {
  companion object {
    private val scale: Float = System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f

    fun Int.descale(): Int = (this / scale).roundToInt()
  }
}
