// Stand-in for the host IDE's product checks: the host here is a plain IDE of no particular product.
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun isCLion(): Boolean = false

  @JvmStatic
  fun isAppCode(): Boolean = false
}
