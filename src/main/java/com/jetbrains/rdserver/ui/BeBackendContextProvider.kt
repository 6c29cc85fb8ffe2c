package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import java.awt.Dimension

/** Where a client places a popup shown at a point. */
object BeBackendContextProvider {
  /**
   * The point on the screen, moved so that a popup of [size] stays on the screen of the point's component when that
   * screen is known; none for the local client, which shows the popup itself.
   */
  fun getPointContext(session: ClientAppSession, point: RelativePoint, size: Dimension?): BePopupPositionContext? {
    if (session.isLocal) return null
    val screenPoint = point.screenPoint
    val bounds = point.component.graphicsConfiguration?.bounds
    if (bounds != null && size != null) {
      screenPoint.x = screenPoint.x.coerceAtMost(bounds.x + bounds.width - size.width).coerceAtLeast(bounds.x)
      screenPoint.y = screenPoint.y.coerceAtMost(bounds.y + bounds.height - size.height).coerceAtLeast(bounds.y)
    }
    return BePopupPositionScreenPointContext(screenPoint.x, screenPoint.y)
  }
}
