// Stand-in for the host IDE's focus manager, over AWT's keyboard focus manager.
package com.intellij.openapi.wm

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window

class IdeFocusManager private constructor() {
  private val awtManager: KeyboardFocusManager get() = KeyboardFocusManager.getCurrentKeyboardFocusManager()

  val focusOwner: Component? get() = awtManager.focusOwner

  val lastFocusedIdeWindow: Window? get() = awtManager.focusedWindow ?: awtManager.activeWindow

  /** Moves focus to the default component of the last focused window. */
  fun requestDefaultFocus(forced: Boolean) {
    val target = lastFocusedIdeWindow?.mostRecentFocusOwner ?: return
    if (forced) target.requestFocus() else target.requestFocusInWindow()
  }

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = instance
  }
}
