// Stand-in for the host IDE's read actions. There is no read-write lock here: a non-blocking read action runs
// its task on the given executor, unless it has expired, then hands the result to the EDT if asked to.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(task: () -> T): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T> internal constructor(private val task: () -> T) {
  private val expirations = ArrayList<() -> Boolean>()
  private var onFinish: ((T) -> Unit)? = null

  fun expireWhen(expired: () -> Boolean): NonBlockingReadAction<T> = apply { expirations.add(expired) }

  /** Documents need no committing here: there is no syntax tree built from them. */
  fun withDocumentsCommitted(project: Project): NonBlockingReadAction<T> = this

  @Suppress("UNUSED_PARAMETER")
  fun finishOnUiThread(modality: ModalityState, onFinish: (T) -> Unit): NonBlockingReadAction<T> = apply { this.onFinish = onFinish }

  fun submit(executor: Executor): CompletableFuture<T> {
    val expired = { expirations.any { it() } }
    val result = CompletableFuture<T>()
    executor.execute {
      try {
        if (expired()) throw CancellationException("expired")
        val value = task()
        val onFinish = onFinish
        if (onFinish == null) result.complete(value)
        else ApplicationManager.getApplication().invokeLater {
          if (expired()) result.cancel(false)
          else runCatching { onFinish(value) }.fold({ result.complete(value) }, { result.completeExceptionally(it) })
        }
      }
      catch (t: Throwable) {
        result.completeExceptionally(t)
      }
    }
    return result
  }
}
