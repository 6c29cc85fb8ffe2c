// Stand-in for the host IDE's hint manager. No editor hints are shown in this host, so there is none to hide.
package com.intellij.codeInsight.hint

class HintManager private constructor() {
  fun hideAllHints() {}

  companion object {
    private val instance = HintManager()

    @JvmStatic
    fun getInstance(): HintManager = instance
  }
}
