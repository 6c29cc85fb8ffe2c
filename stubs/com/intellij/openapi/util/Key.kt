// Stand-in for the host IDE's typed keys (used here as client-property keys).
package com.intellij.openapi.util

class Key<T> private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
