// Stand-in for the host IDE's presentation of an action: its text, whether it is enabled, and client properties.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  private val clientProperties = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: Key<T>): T? = clientProperties[key] as T?

  fun <T> putClientProperty(key: Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }

  fun clone(): Presentation = Presentation(text).also { copy ->
    copy.isEnabled = isEnabled
    copy.clientProperties.putAll(clientProperties)
  }
}
