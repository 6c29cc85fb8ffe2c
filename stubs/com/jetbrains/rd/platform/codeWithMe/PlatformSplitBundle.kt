// Stand-in for the host platform's remote-development message bundle. Its texts are not here: a message is its key,
// then its parameters.
package com.jetbrains.rd.platform.codeWithMe

object PlatformSplitBundle {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = listOf(key, *params).joinToString(" ")
}
