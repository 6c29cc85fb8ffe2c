/*
 * Describes a client screen to AWT as a raster screen configuration with fixed bounds, the default
 * RGB color model at any transparency, a default transform that scales by the client's scale, and
 * an identity normalizing transform. Its device offers this configuration as its only and default
 * one.
 */
package com.jetbrains.rdserver.lux.awt.graphics

import java.awt.GraphicsConfiguration
import java.awt.GraphicsDevice
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import java.awt.image.ColorModel
import java.util.Objects

/** The graphics configuration of the client screen that shows a Lux window: the screen's bounds and its scale. */
class LuxGraphicsConfiguration(private val screenBounds: Rectangle, val scale: Double) : GraphicsConfiguration() {
  /**
   * Each instance builds its own device, so two equal configurations still report different
   * devices.
   */
  private val device = object : GraphicsDevice() {
    override fun getType(): Int = TYPE_RASTER_SCREEN

    override fun getIDstring(): String = "Lux $screenBounds"

    override fun getConfigurations(): Array<GraphicsConfiguration> = arrayOf(this@LuxGraphicsConfiguration)

    override fun getDefaultConfiguration(): GraphicsConfiguration = this@LuxGraphicsConfiguration
  }

  override fun getDevice(): GraphicsDevice = device

  override fun getColorModel(): ColorModel = ColorModel.getRGBdefault()

  override fun getColorModel(transparency: Int): ColorModel = ColorModel.getRGBdefault()

  /**
   * With scale 2.0, scaleX of this transform is 2.0, which LuxGraphicsAdapter applies to every
   * graphics it hands out.
   */
  override fun getDefaultTransform(): AffineTransform = AffineTransform.getScaleInstance(scale, scale)

  override fun getNormalizingTransform(): AffineTransform = AffineTransform()

  /**
   * Returns a copy, so callers can't change the stored bounds.
   */
  override fun getBounds(): Rectangle = Rectangle(screenBounds)

  /**
   * Compares by bounds and scale, matching hashCode.
   */
  override fun equals(other: Any?): Boolean =
    other is LuxGraphicsConfiguration && other.screenBounds == screenBounds && other.scale == scale

  override fun hashCode(): Int = Objects.hash(screenBounds, scale)
}
