// Stand-in for the host IDE's facts about the operating system it runs on.
package com.intellij.openapi.util

object SystemInfoRt {
  @JvmField
  val isWindows: Boolean = System.getProperty("os.name").startsWith("Windows")

  @JvmField
  val isUnix: Boolean = !isWindows
}
