// Stand-in for the host platform's bridge from lifetimes to disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable that is disposed (with its children) when this lifetime terminates. */
fun Lifetime.createNestedDisposable(): Disposable {
  val disposable = Disposable { }
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
