// Stand-in for the host IDE's application thread pool.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  /**
   * Unlike the host's shared pool, this allows shutdown.
   */
  private val appExecutor: ExecutorService =
    Executors.newCachedThreadPool { runnable -> Thread(runnable, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = appExecutor
}
