// Stand-in for the host IDE's cancellation control: marks the current thread as running a non-cancelable section
// until the returned token is closed.
package com.intellij.openapi.progress

object Cancellation {
  private val nonCancelable = ThreadLocal.withInitial { false }

  @JvmStatic
  fun withNonCancelableSection(): AutoCloseable {
    val previous = nonCancelable.get()
    nonCancelable.set(true)
    return AutoCloseable { nonCancelable.set(previous) }
  }
}
