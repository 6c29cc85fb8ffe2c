// Stand-in for the host's connection layer (obfuscated name kept): the flow state of a wire the host decides on.
package com.intellij.platform.split.connection.Y

class u private constructor() : O("pending") {
  companion object {
    @JvmField
    val L = u()
  }
}
