// Stand-in for the host IDE's disposer: a tree of disposables; disposing one disposes its children first, once.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = Disposable { }

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    val parentDisposed = synchronized(this) {
      (parent in disposed).also { if (!it) children.getOrPut(parent) { ArrayList() }.add(child) }
    }
    // A child registered under a disposed parent is disposed at once here; the IDE's Disposer
    // throws an exception instead.
    if (parentDisposed) dispose(child)
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    toDispose.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
