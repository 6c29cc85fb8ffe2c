// Stand-in for the host IDE's focus manager implementation: only its log of focus requests.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.diagnostic.Logger

class FocusManagerImpl private constructor() {
  companion object {
    @JvmField
    val FOCUS_REQUESTS_LOG: Logger = Logger.getInstance("#com.intellij.focus.requests")
  }
}
