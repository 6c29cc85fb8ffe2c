// Stand-in for the host IDE's event queue: dispatches an event to its source right away (the caller is on the EDT).
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.EventQueue

class IdeEventQueue private constructor() : EventQueue() {
  public override fun dispatchEvent(event: AWTEvent) {
    super.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()

    @JvmStatic
    fun getInstance(): IdeEventQueue = instance
  }
}
