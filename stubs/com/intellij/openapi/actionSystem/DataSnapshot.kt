// Stand-in for the host's snapshot of UI data: the values a provider reads its data from.
package com.intellij.openapi.actionSystem

interface DataSnapshot {
  operator fun <T : Any> get(key: DataKey<T>): T?
}
