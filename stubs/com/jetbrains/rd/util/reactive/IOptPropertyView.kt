// Stand-in for the reactive protocol framework's optional properties (read side): a value that may be unset yet.
package com.jetbrains.rd.util.reactive

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}
