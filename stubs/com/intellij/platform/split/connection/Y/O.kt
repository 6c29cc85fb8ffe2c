// Stand-in for the host's connection layer (obfuscated name kept): a state of a wire's flow: u.L while the host
// decides on it, d.L while it is in use, Closed once it is gone.
package com.intellij.platform.split.connection.Y

abstract class O(private val name: String) {
  object Closed : O("closed")

  override fun toString() = name
}
