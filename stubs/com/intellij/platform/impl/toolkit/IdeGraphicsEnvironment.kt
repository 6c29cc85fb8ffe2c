// Stand-in for the host IDE's graphics environment: finds the screen whose bounds hold most of a rectangle.
package com.intellij.platform.impl.toolkit

import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

class IdeGraphicsEnvironment private constructor() {
  fun findGraphicsConfigurationFor(bounds: Rectangle): GraphicsConfiguration? {
    if (GraphicsEnvironment.isHeadless()) return null
    return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
      .map { it.defaultConfiguration }
      .maxByOrNull { configuration ->
        configuration.bounds.intersection(bounds).let { if (it.isEmpty) 0 else it.width * it.height }
      }
  }

  companion object {
    private val instance = IdeGraphicsEnvironment()

    @JvmStatic
    fun getInstance(): IdeGraphicsEnvironment = instance
  }
}
