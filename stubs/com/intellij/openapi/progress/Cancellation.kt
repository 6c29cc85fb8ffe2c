// Stand-in for the host IDE's cancellation control: nothing here cancels a running section, so a non-cancelable
// section needs no mark and its token has nothing to undo when closed.
package com.intellij.openapi.progress

object Cancellation {
  @JvmStatic
  fun withNonCancelableSection(): AutoCloseable = AutoCloseable { }
}
