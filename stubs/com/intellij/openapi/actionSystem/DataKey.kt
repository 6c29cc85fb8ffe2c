// Stand-in for the host IDE's typed keys of data contexts.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  override fun toString() = name

  fun `is`(dataId: String): Boolean = name == dataId

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
