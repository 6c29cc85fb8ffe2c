// Stand-in for the host platform's conversion of a Lux point into an AWT one (rounded to whole pixels).
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxPoint
import java.awt.Point
import kotlin.math.roundToInt

fun LxPoint.fromLxInt(): Point = Point(x.roundToInt(), y.roundToInt())
