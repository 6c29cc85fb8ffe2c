package com.jetbrains.rdserver.lux.adapter

import com.intellij.util.ui.ImageUtil
import com.jetbrains.rd.ide.model.LxAbstractComponent
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Window
import java.awt.image.BufferedImage

/**
 * Draws a Lux window for the client of [connection]: painting goes into a back buffer at the scale of the window's
 * graphics configuration, each graphics handed out counting as a draw operation collected; a flush sends the buffer
 * to the client's component as an image and then calls [onFlush].
 */
internal class LuxGraphicsAdapter(
  val connection: LuxHostConnection,
  private val window: Window,
  private val model: LxAbstractComponent,
  private val onFlush: () -> Unit,
) {
  private var graphicsConfiguration: GraphicsConfiguration? = window.graphicsConfiguration
  private var drawOperations = 0
  private var isDisposed = false

  var color: Color = Color.BLACK
  var background: Color = Color.WHITE
  var font: Font = Font(Font.DIALOG, Font.PLAIN, 12)

  // The window's size the back buffer was made for
  private var bufferSize = window.size

  var backBuffer: BufferedImage = createBuffer()
    private set

  private fun createBuffer(): BufferedImage {
    bufferSize = window.size
    return ImageUtil.createImage(graphicsConfiguration, maxOf(1, bufferSize.width), maxOf(1, bufferSize.height), BufferedImage.TYPE_INT_ARGB)
  }

  fun createGraphics(): Graphics2D {
    if (window.size != bufferSize) backBuffer = createBuffer()
    drawOperations++
    val scale = graphicsConfiguration?.defaultTransform?.scaleX ?: 1.0
    return backBuffer.createGraphics().also {
      it.scale(scale, scale)
      it.color = color
      it.background = background
      it.font = font
    }
  }

  fun getFontMetrics(font: Font): FontMetrics {
    val graphics = backBuffer.createGraphics()
    try {
      return graphics.getFontMetrics(font)
    }
    finally {
      graphics.dispose()
    }
  }

  fun setGraphicsConfiguration(configuration: GraphicsConfiguration) {
    graphicsConfiguration = configuration
    backBuffer = createBuffer()
  }

  fun drawOperationsCollected(): Int = drawOperations

  fun clear() {
    drawOperations = 0
  }

  fun flush() {
    if (isDisposed || drawOperations == 0) return
    val width = backBuffer.width
    val height = backBuffer.height
    model.image.set(LxImage(width, height, backBuffer.getRGB(0, 0, width, height, null, 0, width)))
    drawOperations = 0
    onFlush()
  }

  fun dispose() {
    isDisposed = true
    backBuffer.flush()
  }
}
