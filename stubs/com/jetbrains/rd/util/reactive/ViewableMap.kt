// Stand-in for the reactive protocol framework's viewable map: a map whose viewers see each entry come and go.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class ViewableMap<K : Any, V : Any> : IMutableViewableMap<K, V>, AbstractMutableMap<K, V>() {
  private val storage = LinkedHashMap<K, V>()
  private val viewers = java.util.concurrent.CopyOnWriteArrayList<Pair<Lifetime, (Lifetime, K, V) -> Unit>>()
  private val entryLifetimes = HashMap<K, MutableList<LifetimeDefinition>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
    get() = object : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {
      override val size get() = storage.size
      override fun add(element: MutableMap.MutableEntry<K, V>) = throw UnsupportedOperationException()
      override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> {
        val iterator = storage.entries.toList().iterator()
        return object : MutableIterator<MutableMap.MutableEntry<K, V>> {
          private var last: K? = null
          override fun hasNext() = iterator.hasNext()
          override fun next() = iterator.next().also { last = it.key }
          override fun remove() {
            this@ViewableMap.remove(last!!)
          }
        }
      }
    }

  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    if (old == value) return old
    endEntry(key)
    viewers.forEach { (lifetime, handler) -> showEntry(lifetime, handler, key, value) }
    return old
  }

  override fun remove(key: K): V? {
    if (!storage.containsKey(key)) return null
    return storage.remove(key).also { endEntry(key) }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    if (!lifetime.isAlive) return
    val viewer = lifetime to handler
    viewers.add(viewer)
    lifetime.onTermination { viewers.remove(viewer) }
    storage.entries.toList().forEach { (key, value) -> showEntry(lifetime, handler, key, value) }
  }

  private fun showEntry(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit, key: K, value: V) {
    val entryLifetime = lifetime.createNested()
    entryLifetimes.getOrPut(key) { ArrayList() }.add(entryLifetime)
    handler(entryLifetime, key, value)
  }

  private fun endEntry(key: K) {
    entryLifetimes.remove(key)?.asReversed()?.forEach { it.terminate() }
  }
}
