// Stand-in for the host IDE toolkit's mouse-info peer: remembers where the last mouse event of a (remote) window
// was, so that the component under the cursor can be found.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.Point
import java.awt.Window
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

object IdeMouseInfoPeer {
  @Volatile
  private var last: Pair<Window, Point>? = null

  @JvmStatic
  fun processMouseEvent(event: MouseEvent, window: Window) {
    last = window to SwingUtilities.convertPoint(event.component, event.point, window)
  }

  @JvmStatic
  fun getComponentUnderCursor(): Component? {
    val (window, point) = last ?: return null
    return SwingUtilities.getDeepestComponentAt(window, point.x, point.y)
  }
}
