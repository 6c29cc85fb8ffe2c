// Stand-in for the host IDE's toolkit: here it only holds the keyboard-focus peer of remote windows.
package com.intellij.platform.impl.toolkit

class IdeToolkit private constructor() {
  val keyboardFocusManagerPeer = IdeKeyboardFocusManagerPeer()

  companion object {
    private val instance = IdeToolkit()

    @JvmStatic
    fun getInstance(): IdeToolkit = instance
  }
}
