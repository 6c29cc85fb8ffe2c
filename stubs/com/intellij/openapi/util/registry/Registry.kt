// Stand-in for the host IDE's registry of advanced settings: a key's value is the system property of that name
// (false / empty when unset).
package com.intellij.openapi.util.registry

object Registry {
  @JvmStatic
  fun `is`(key: String): Boolean = System.getProperty(key).toBoolean()

  @JvmStatic
  fun stringValue(key: String): String = System.getProperty(key).orEmpty()
}
