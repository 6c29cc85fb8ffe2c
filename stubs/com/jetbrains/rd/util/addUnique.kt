// Stand-in for the reactive protocol framework's helper that keeps an entry in a map for a lifetime.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableMap

/** Puts [value] under [key], which must be absent, and removes it when [lifetime] terminates. */
fun <K : Any, V : Any> ViewableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "Key $key is already present" }
  lifetime.bracketIfAlive({ put(key, value) }, { remove(key) })
}
