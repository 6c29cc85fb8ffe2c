// Stand-in for the reactive protocol framework's viewable map: tells its handlers of every entry put and removed;
// its viewers see each entry with a lifetime that ends when the entry goes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ViewableMap<K : Any, V : Any> : AbstractMutableMap<K, V>() {
  sealed class Event<K, V>(val key: K, val value: V) {
    class Add<K, V>(key: K, value: V) : Event<K, V>(key, value)
    class Remove<K, V>(key: K, value: V) : Event<K, V>(key, value)
  }

  private val storage = LinkedHashMap<K, V>()
  private val changes = Signal<Event<K, V>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
    get() = synchronized(storage) { LinkedHashMap(storage) }.entries

  override fun put(key: K, value: V): V? {
    val old = synchronized(storage) { storage.put(key, value) }
    if (old == value) return old
    if (old != null) changes.fire(Event.Remove(key, old))
    changes.fire(Event.Add(key, value))
    return old
  }

  override fun remove(key: K): V? = synchronized(storage) { storage.remove(key) }?.also { changes.fire(Event.Remove(key, it)) }

  fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit) {
    synchronized(storage) { storage.toList() }.forEach { (key, value) -> handler(Event.Add(key, value)) }
    changes.advise(lifetime, handler)
  }

  /** Calls [handler] for each entry, present and to come, with a lifetime that ends when the entry goes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val entryLifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        is Event.Add -> handler(lifetime.createNested().also { entryLifetimes[event.key] = it }, event.key, event.value)
        is Event.Remove -> entryLifetimes.remove(event.key)?.terminate()
      }
    }
  }
}
