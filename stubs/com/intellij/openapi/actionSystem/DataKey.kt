// Stand-in for the host IDE's data keys: a typed name under which a data provider answers.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  fun `is`(dataId: String): Boolean = name == dataId

  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
