// Stand-in for the host's gathering of UI data for an action: what is put into it (at once, or lazily, computed on
// first read; the first put for a key holds, a null one included) is the snapshot providers read and the context answered.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot

class UiDataContext : DataSink, DataSnapshot, DataContext {
  private val values = HashMap<String, Lazy<Any?>>()

  override fun <T : Any> set(key: DataKey<T>, data: T?) {
    values.putIfAbsent(key.name, lazyOf(data))
  }

  override fun <T : Any> lazy(key: DataKey<T>, data: () -> T?) {
    values.putIfAbsent(key.name, kotlin.lazy(data))
  }

  override fun <T : Any> lazyNull(key: DataKey<T>) = set(key, null)

  override fun <T : Any> get(key: DataKey<T>): T? = getData(key)

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getData(key: DataKey<T>): T? = values[key.name]?.value as T?
}
