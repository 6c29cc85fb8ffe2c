// Stand-in for the reactive protocol framework's viewable map: tells its handlers of every entry put and removed.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

class ViewableMap<K : Any, V : Any> {
  sealed class Event<K, V>(val key: K, val value: V) {
    class Add<K, V>(key: K, value: V) : Event<K, V>(key, value)
    class Remove<K, V>(key: K, value: V) : Event<K, V>(key, value)
  }

  private val storage = LinkedHashMap<K, V>()
  private val changes = Signal<Event<K, V>>()

  operator fun get(key: K): V? = synchronized(storage) { storage[key] }

  operator fun set(key: K, value: V) {
    val old = synchronized(storage) { storage.put(key, value) }
    if (old != null) changes.fire(Event.Remove(key, old))
    changes.fire(Event.Add(key, value))
  }

  fun remove(key: K): V? = synchronized(storage) { storage.remove(key) }?.also { changes.fire(Event.Remove(key, it)) }

  fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit) {
    synchronized(storage) { storage.toList() }.forEach { (key, value) -> handler(Event.Add(key, value)) }
    changes.advise(lifetime, handler)
  }
}
