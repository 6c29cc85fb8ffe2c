// Stand-in for the host IDE toolkit's keyboard-focus peer: delivers focus to a lightweight component by posting the
// focus events that a native peer would. The focused (remote) window it is told of is not consulted here.
package com.intellij.platform.impl.toolkit

import com.intellij.ui.ComponentUtil
import java.awt.Component
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.FocusEvent

class IdeKeyboardFocusManagerPeer {
  fun setCurrentFocusedWindow(window: Window?) {}

  companion object {
    @JvmStatic
    fun deliverFocus(focusOwner: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                     focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
      if (!lightweightChild.isFocusable || !lightweightChild.isShowing) return false
      val ownerWindow = ComponentUtil.getWindow(focusOwner)
      if (!focusedWindowChangeAllowed && ownerWindow != null && ownerWindow !== window) return false
      val queue = Toolkit.getDefaultToolkit().systemEventQueue
      if (focusOwner != null && focusOwner !== lightweightChild) {
        queue.postEvent(FocusEvent(focusOwner, FocusEvent.FOCUS_LOST, temporary, lightweightChild, cause))
      }
      queue.postEvent(FocusEvent(lightweightChild, FocusEvent.FOCUS_GAINED, temporary, focusOwner, cause))
      return true
    }
  }
}
