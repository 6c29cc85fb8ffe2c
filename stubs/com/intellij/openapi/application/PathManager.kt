// Stand-in for the host IDE's directories: the system (caches) and log directories, set by the system properties
// "idea.system.path" and "idea.log.path", or under the temporary directory.
package com.intellij.openapi.application

import java.io.File

object PathManager {
  @JvmStatic
  fun getSystemPath(): String =
    System.getProperty("idea.system.path") ?: File(System.getProperty("java.io.tmpdir"), "rdserver/system").path

  @JvmStatic
  fun getLogPath(): String = System.getProperty("idea.log.path") ?: File(getSystemPath(), "log").path
}
