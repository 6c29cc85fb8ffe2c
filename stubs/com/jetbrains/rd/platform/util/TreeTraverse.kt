// Stand-in for the host platform's tree walks.
package com.jetbrains.rd.platform.util

object TreeTraverse {
  /** The node, its parent, the parent's parent and so on up to the root. */
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
