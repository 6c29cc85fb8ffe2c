// Stand-in for the host IDE's alarm: runs requests on the EDT after their delay until it is disposed, which happens
// with its parent disposable.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

open class Alarm(parentDisposable: Disposable) : Disposable {
  private val timers = ArrayList<Timer>()

  @Volatile
  var isDisposed: Boolean = false
    private set

  init {
    @Suppress("LeakingThis")
    Disposer.register(parentDisposable, this)
  }

  @Suppress("UNUSED_PARAMETER")
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    if (isDisposed) return
    val timer = Timer(delayMillis, null)
    timer.addActionListener {
      synchronized(timers) { timers.remove(timer) }
      if (!isDisposed) request.run()
    }
    timer.isRepeats = false
    synchronized(timers) { timers.add(timer) }
    timer.start()
  }

  override fun dispose() {
    isDisposed = true
    synchronized(timers) { timers.onEach { it.stop() }.clear() }
  }
}
