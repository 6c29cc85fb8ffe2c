// Stand-in for the host's data context: the data an action is performed with.
package com.intellij.openapi.actionSystem

interface DataContext {
  fun <T : Any> getData(key: DataKey<T>): T?
}
