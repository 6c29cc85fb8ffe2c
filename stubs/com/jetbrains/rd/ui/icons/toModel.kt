// Stand-in for the host platform's conversion of an icon into the protocol's icon model: the icon painted into an
// image, whose pixels the model carries.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import java.awt.image.BufferedImage
import javax.swing.Icon

fun Icon.toModel(): IconModel {
  val image = BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB)
  val graphics = image.createGraphics()
  try {
    paintIcon(null, graphics, 0, 0)
  }
  finally {
    graphics.dispose()
  }
  return IconModel(iconWidth, iconHeight, image.getRGB(0, 0, iconWidth, iconHeight, null, 0, iconWidth))
}
