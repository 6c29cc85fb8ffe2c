// Stand-in for the host IDE's directories: the system (caches) and log directories, set by the system properties
// "host.system.path" and "host.log.path", or under the temporary directory.
package com.intellij.openapi.application

import java.io.File

object PathManager {
  @JvmStatic
  fun getSystemPath(): String =
    System.getProperty("host.system.path") ?: File(System.getProperty("java.io.tmpdir"), "rdserver/system").path

  @JvmStatic
  fun getLogPath(): String = System.getProperty("host.log.path") ?: File(getSystemPath(), "log").path
}
