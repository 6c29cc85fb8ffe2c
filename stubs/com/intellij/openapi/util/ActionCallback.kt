// Stand-in for the host IDE's action callbacks: only the one already done is used here.
package com.intellij.openapi.util

class ActionCallback private constructor() {
  companion object {
    @JvmField
    val DONE = ActionCallback()
  }
}
