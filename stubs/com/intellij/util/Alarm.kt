// Stand-in for the host IDE's alarm: runs requests on the EDT after their delay until it is disposed, which happens
// with its parent disposable.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

open class Alarm(parentDisposable: Disposable) : Disposable {
  @Volatile
  var isDisposed: Boolean = false
    private set

  init {
    @Suppress("LeakingThis")
    Disposer.register(parentDisposable, this)
  }

  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    if (isDisposed) return
    Timer(delayMillis) { if (!isDisposed) request.run() }.apply { isRepeats = false }.start()
  }

  override fun dispose() {
    isDisposed = true
  }
}
