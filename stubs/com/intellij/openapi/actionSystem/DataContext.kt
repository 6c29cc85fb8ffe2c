// Stand-in for the host IDE's data context: the data a UI place offers by key.
package com.intellij.openapi.actionSystem

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?
}
