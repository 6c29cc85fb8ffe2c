// Stand-in for the host IDE's event queue: dispatches an event to its source component right away (the caller is on
// the EDT), as the host does for the events of its remote windows.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component
import java.awt.EventQueue

class IdeEventQueue private constructor() : EventQueue() {
  public override fun dispatchEvent(event: AWTEvent) {
    val source = event.source
    if (source is Component) source.dispatchEvent(event) else super.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()

    @JvmStatic
    fun getInstance(): IdeEventQueue = instance
  }
}
