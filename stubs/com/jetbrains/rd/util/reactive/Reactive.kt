// Stand-in for the reactive protocol framework's properties, signals and lists: each holds its state and
// tells the handlers advised on it of every change, for as long as the handler's lifetime is alive.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

class Signal<T> : ISource<T> {
  private val handlers = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

fun Signal<Unit>.fire() = fire(Unit)

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(value: T) {
    this.value = value
  }
}

open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()

  override var value: T = initial
    set(value) {
      if (field == value) return
      field = value
      change.fire(value)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

fun <T, R> IPropertyView<T>.map(f: (T) -> R): IPropertyView<R> {
  val source = this
  return object : IPropertyView<R> {
    override val value: R get() = f(source.value)
    override val change = object : ISource<R> {
      override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.change.advise(lifetime) { handler(f(it)) }
    }

    override fun advise(lifetime: Lifetime, handler: (R) -> Unit) = source.advise(lifetime) { handler(f(it)) }
  }
}

interface IViewableList<T> : List<T> {
  /**
   * This stub has only Add and Remove events. The framework's list events also include Update,
   * which carries the old and new values.
   */
  sealed class Event<T>(val index: Int, val value: T) {
    class Add<T>(index: Int, value: T) : Event<T>(index, value)
    class Remove<T>(index: Int, value: T) : Event<T>(index, value)
  }

  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit)
}

class ViewableList<T> : IViewableList<T>, AbstractMutableList<T>() {
  private val storage = ArrayList<T>()
  private val changes = Signal<IViewableList.Event<T>>()

  override val size: Int get() = storage.size

  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    changes.fire(IViewableList.Event.Add(index, element))
  }

  override fun removeAt(index: Int): T = storage.removeAt(index).also { changes.fire(IViewableList.Event.Remove(index, it)) }

  /**
   * Replacing an element here sends a Remove event and then an Add event. The framework's
   * ViewableList sends one Update event instead.
   */
  override fun set(index: Int, element: T): T = removeAt(index).also { add(index, element) }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    storage.forEachIndexed { index, value -> handler(IViewableList.Event.Add(index, value)) }
    changes.advise(lifetime, handler)
  }
}
