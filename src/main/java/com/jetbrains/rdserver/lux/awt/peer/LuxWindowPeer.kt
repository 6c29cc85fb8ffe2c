package com.jetbrains.rdserver.lux.awt.peer

import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter

/** The peer of a Lux window: what AWT asks of the window's native side goes to the client through the adapter. */
internal class LuxWindowPeer(private val adapter: LuxComponentAdapter) {
  /** Shows the cursor of the component now under the mouse on the client. */
  fun updateCursorImmediately() = adapter.updateCursor()
}
