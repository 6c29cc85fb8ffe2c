// Stand-in for the host IDE's message bus topics.
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString() = displayName
}
