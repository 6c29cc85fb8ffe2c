// Stand-in for the host IDE's data providers: answer a data id with a value, or null.
package com.intellij.openapi.actionSystem

fun interface DataProvider {
  fun getData(dataId: String): Any?
}
