// Stand-in for the host IDE's threading assertions: the event dispatch thread is the AWT one.
package com.intellij.util.concurrency

import java.awt.EventQueue

object ThreadingAssertions {
  @JvmStatic
  fun assertEventDispatchThread() {
    check(EventQueue.isDispatchThread()) { "Access is allowed from the event dispatch thread only; current thread: ${Thread.currentThread()}" }
  }
}
