// Stand-in for the host IDE's named border: a border known by a name, painting as the border it wraps.
package com.intellij.ui.border

import java.awt.Component
import java.awt.Graphics
import java.awt.Insets
import javax.swing.border.Border

class NamedBorder(val name: String, private val border: Border) : Border {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) =
    border.paintBorder(c, g, x, y, width, height)

  override fun getBorderInsets(c: Component): Insets = border.getBorderInsets(c)

  override fun isBorderOpaque(): Boolean = border.isBorderOpaque
}
