// Stand-in for the host IDE's dispatcher of stacked popups: the popups shown, the last one on top.
package com.intellij.openapi.ui.popup

import java.util.concurrent.CopyOnWriteArrayList

class StackingPopupDispatcher private constructor() {
  private val stack = CopyOnWriteArrayList<JBPopup>()

  fun onPopupShown(popup: JBPopup) {
    stack.add(popup)
  }

  fun onPopupHidden(popup: JBPopup) {
    stack.remove(popup)
  }

  companion object {
    private val instance = StackingPopupDispatcher()

    @JvmStatic
    fun getInstance(): StackingPopupDispatcher = instance
  }
}
