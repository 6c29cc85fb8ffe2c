// Stand-in for the host IDE's typed keys of user data and client properties: each key is its own identity.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
