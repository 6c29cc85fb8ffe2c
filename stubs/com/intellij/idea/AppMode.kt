// Stand-in for the host IDE's start mode: this host serves remote clients, so it is a remote-development host.
package com.intellij.idea

object AppMode {
  @JvmStatic
  fun isRemoteDevHost(): Boolean = true
}
