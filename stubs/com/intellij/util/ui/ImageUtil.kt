// Stand-in for the host IDE's image helpers.
package com.intellij.util.ui

import java.awt.GraphicsConfiguration
import java.awt.image.BufferedImage

object ImageUtil {
  /** An image of the given size and type, at the scale of [configuration] (its default transform). */
  @JvmStatic
  fun createImage(configuration: GraphicsConfiguration?, width: Int, height: Int, type: Int): BufferedImage {
    val scale = configuration?.defaultTransform?.scaleX ?: 1.0
    return BufferedImage(maxOf(1, (width * scale).toInt()), maxOf(1, (height * scale).toInt()), type)
  }
}
